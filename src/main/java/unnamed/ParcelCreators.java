package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * Provides {@code CREATOR} instances.
 */
public final class ParcelCreators {
  /**
   * A wrapper making a {@link ParcelableCompatCreatorCallbacks} usable as a {@link Parcelable.Creator}.
   *
   * @param <T> The type to be created.
   */
  public static final class ParcelCreator<T> implements Parcelable.Creator<T> {
    /*package*/ final ParcelableCompatCreatorCallbacks<T> delegate;

    /**
     * Adapts a ParcelableCompatCreatorCallbacks to the platform Parcelable.Creator contract.
     */
    public ParcelCreator(final ParcelableCompatCreatorCallbacks<T> delegate) {
      this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public final T createFromParcel(final Parcel parcel) {
      // The platform creator has no class loader, so null is passed to the reader.
      return this.delegate.createFromParcel(parcel, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public final T[] newArray(final int size) {
      // Array creation is handed unchanged to the reader.
      return this.delegate.newArray(size);
    }
  }
}
