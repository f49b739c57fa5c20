package unnamed;

/**
 * Plain holder for one list entry's title, icon resource id and subtitle.
 */
public final class CatalogItem {
   String title;
   int iconResId;
   public String subtitle;

   public CatalogItem(String title, int iconResId, String subtitle) {
      this.title = title;
      this.iconResId = iconResId;
      this.subtitle = subtitle;
   }
}
