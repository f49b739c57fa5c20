/*
 * Calls PortabilityService methods with an empty or null input and checks each failure value: a
 * fixed message for the two charges, that message after error| for validation, and null for the
 * NIP request and the range type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls whose input is missing make no remote call and give the method's failure result.
 */
@RunWith(RobolectricTestRunner.class)
public class PortabilityServiceTest {

  @Test
  public void missingInputGivesTheFailureResult() {
    PortabilityService service = PortabilityService.getInstance();

    assertEquals("Faltan datos de la recarga", service.recharge("", Long.valueOf(50), "rec01", "4321", Boolean.TRUE));
    // Every other argument is filled; the one null, the sixth, is enough for the failure message.
    assertEquals("Faltan datos de la recarga", service.directCharge("DI01", "DO01", "5512345678", Long.valueOf(50), "rec01", null, Boolean.TRUE));
    assertEquals("error|Faltan datos de la recarga", service.validateRecharge("", null, "rec01", "4321", Boolean.TRUE));
    assertNull(service.requestNip("", "8952000000000000001", "ID01", "5512345678"));
    assertNull(service.getRangeType(""));
  }
}
