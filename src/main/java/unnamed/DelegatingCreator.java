/*
 * Adapts ParcelableCompatCreatorCallbacks to Android's Parcelable.ClassLoaderCreator, so that a
 * single callbacks object serves both createFromParcel forms and array creation.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class DelegatingCreator<T>  implements Parcelable.ClassLoaderCreator<T> {
	private final ParcelableCompatCreatorCallbacks<T> reader;

	public DelegatingCreator(ParcelableCompatCreatorCallbacks<T> reader) {
		this.reader = reader;
	}

	@Override
	public final T createFromParcel(Parcel source) {
		// The form without a class loader hands the callbacks null as the loader.
		return this.reader.createFromParcel(source, null);
	}

	@Override
	public final T createFromParcel(Parcel source, ClassLoader loader) {
		return this.reader.createFromParcel(source, loader);
	}

	@Override
	public final T[] newArray(int size) {
		return this.reader.newArray(size);
	}
}
