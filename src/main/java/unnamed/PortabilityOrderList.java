package unnamed;

import java.util.ArrayList;

public class PortabilityOrderList extends ArrayList<PortabilityOrder> {

	/**
	 * Asigna la categoría a cada orden de la lista y la guarda.
	 *  
	 * @param category
	 * @return número de órdenes guardadas
	 * @throws ApiException 
	 */
	public final int saveAllWithCategory(String category) throws ApiException {
		// Orders are changed in place. A failing save stops the loop and leaves earlier orders
		// saved with the new category.
		int count = 0;
		for (PortabilityOrder order : this) {
			order.category = category;
			ReportFileCache.getInstance().saveItem(order);
			count++;
		}
		return count;
	}

}
