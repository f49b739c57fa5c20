/*
 * Checks that the GsonCtrl controller, used through JsonServiceBase, writes app objects to JSON
 * and reads them back with their values: a vendor with features, a form's plan code, a message
 * list, a counter and a credentials answer. One test reads a postpaid request whose JSON has no
 * vendor or personal data and expects objects in their place rather than null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Round trips through the TEMM GsonCtrl, created by class name as ControllerFactory does.
 */
@RunWith(RobolectricTestRunner.class)
public class GsonCtrlTest {

  private JsonServiceBase createGsonCtrl() throws Exception {
    // Class.newInstance needs a public no-argument constructor; if the class is missing,
    // ClassNotFoundException fails the test.
    return (JsonServiceBase) Class.forName("es.calteto.pc.mobile.ctrl.temm.GsonCtrl").newInstance();
  }

  @Test
  public void vendorRoundTrip() throws Exception {
    JsonServiceBase gson = createGsonCtrl();
    Vendor vendor = new Vendor();
    vendor.diCode = "DI01";
    vendor.doCode = "DO02";
    vendor.cacInterno = Boolean.TRUE;
    vendor.loggedIn = true;
    // Given as one comma-separated string, expected back as the list [A, B].
    vendor.setFeatures("A,B");

    Vendor back = gson.fromJson(gson.toJson(vendor), Vendor.class);

    assertEquals("DI01", back.diCode);
    assertEquals("DO02", back.doCode);
    assertEquals(Boolean.TRUE, back.cacInterno);
    assertTrue(back.loggedIn);
    assertEquals(Arrays.asList("A", "B"), back.features);
  }

  @Test
  public void reinjectFormRoundTripKeepsThePlan() throws Exception {
    JsonServiceBase gson = createGsonCtrl();
    SimplePortabilityRequest form = new SimplePortabilityRequest();
    form.vendor = new Vendor();
    form.personalData = new PersonalData();
    form.addMsisdn("5512345678");
    // addMsisdn is expected to create lines.get(0), whose plan code is then set.
    form.lines.get(0).commercialPlanCode = "P1";

    SimplePortabilityRequest back = gson.fromJson(gson.toJson(form), SimplePortabilityRequest.class);

    assertEquals("P1", back.lines.get(0).commercialPlanCode);
  }

  @Test
  public void postpaidRequestWithoutVendorOrPersonalDataGetsEmptyOnes() throws Exception {
    // Neither vendor nor personalData appears in this JSON; the read must still fill both.
    PortabilityRequest request = createGsonCtrl().fromJson("{\"pospaidPortability\":{\"economicData\":{},"
        + "\"personalAddress\":{},\"billingAddress\":{},\"sendAddress\":{}}}", PortabilityRequest.class);

    assertNotNull(request.vendor);
    assertNotNull(request.personalData);
  }

  @Test
  public void messageListRoundTrip() throws Exception {
    JsonServiceBase gson = createGsonCtrl();
    Message message = new Message();
    message.setMessageId(Long.valueOf(12));
    message.setType("INBOX");
    message.setTitle("Aviso");
    message.setBody("{\"operation\":\"reinject\",\"idRequestData\":\"7\"}");
    message.setRead(true);
    message.sentDate = Calendar.getInstance();
    MessageList list = new MessageList();
    list.add(message);

    MessageList back = gson.fromJson(gson.toJson(list), MessageList.class);

    assertEquals(1, back.size());
    // Compared through Message.equals; getFileId pads the id 12 to eleven digits, giving
    // 00000000012.
    assertEquals(message, back.get(0));
    assertTrue(back.get(0).isRead());
    assertEquals("00000000012", back.get(0).getFileId());
  }

  @Test
  public void counterRoundTrip() throws Exception {
    JsonServiceBase gson = createGsonCtrl();
    // Of these four values, 12 is read back by getNewestId and 5 by getMinId; the three fields set
    // below are read back as set.
    MessageCounter counter = new MessageCounter(Integer.valueOf(12), Integer.valueOf(12),
        Integer.valueOf(5), Integer.valueOf(1));
    counter.lastSeen = Integer.valueOf(3);
    counter.total = Integer.valueOf(20);
    counter.readCount = Integer.valueOf(8);

    MessageCounter back = gson.fromJson(gson.toJson(counter), MessageCounter.class);

    assertEquals(Integer.valueOf(3), back.lastSeen);
    assertEquals(Integer.valueOf(12), back.getNewestId());
    assertEquals(Integer.valueOf(5), back.getMinId());
    assertEquals(Integer.valueOf(20), back.getTotal());
    assertEquals(Integer.valueOf(8), back.getReadCount());
  }

  @Test
  public void readsCredentialsAnswer() throws Exception {
    JsonServiceBase gson = createGsonCtrl();

    // Both keys are read as plain strings, the accented text included.
    Credentials answer = gson.fromJson(
        "{\"username\":\"success\",\"password\":\"Preactivación registrada\"}", Credentials.class);

    assertEquals("success", answer.username);
    assertEquals("Preactivación registrada", answer.password);
  }
}
