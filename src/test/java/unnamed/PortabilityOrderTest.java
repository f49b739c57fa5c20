/*
 * Checks ordering and hashing of PortabilityOrder by busiSeqOrderId: 300 seeded random orders,
 * about half without an id, must sort with null ids first and the rest ascending, and two orders
 * with id 7 count once in a HashSet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class PortabilityOrderTest {

  private static PortabilityOrder order(Long id) {
    PortabilityOrder order = new PortabilityOrder();
    order.busiSeqOrderId = id;
    return order;
  }

  @Test
  public void ordersWithoutIdSortFirstThenByIdAscending() {
    // Seed 19 gives the same list on every run, so a failure repeats.
    Random random = new Random(19);
    List<PortabilityOrder> orders = new ArrayList<PortabilityOrder>();
    for (int i = 0; i < 300; i++) {
      orders.add(order(random.nextInt(2) == 0 ? null : Long.valueOf(random.nextInt(1000))));
    }

    Collections.sort(orders);

    for (int i = 1; i < orders.size(); i++) {
      Long previous = orders.get(i - 1).busiSeqOrderId;
      Long current = orders.get(i).busiSeqOrderId;
      // Each neighbour pair: null may precede anything; a non-null may precede only an equal or
      // larger one.
      assertTrue(i + ": " + previous + " before " + current, previous == null || (current != null && previous <= current));
    }
  }

  @Test
  public void equalOrdersAreOneInAHashSet() {
    HashSet<PortabilityOrder> set = new HashSet<PortabilityOrder>();
    set.add(order(Long.valueOf(7)));
    set.add(order(Long.valueOf(7)));

    assertEquals(1, set.size());
  }
}
