/*
 * A prepaid request with a document id and a CURP but no lines must report itself incomplete, with
 * the lines message in errorMessage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrepaidPortabilityRequestTest {

  @Test
  public void aRequestWithACurpAndNoLinesIsIncomplete() {
    // PathCache gets the application context before the request is built and checked.
    PathCache.getInstance().context = RuntimeEnvironment.getApplication();
    PrepaidPortabilityRequest request = new PrepaidPortabilityRequest();
    request.documentId = "1";
    request.personalData = new PersonalData();
    request.personalData.curp = "PAMJ010101HASTTN03";

    assertFalse(request.isComplete());
    assertEquals("Faltan informar los datos de lineas", request.errorMessage);
  }
}
