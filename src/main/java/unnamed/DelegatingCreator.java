package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that hands all work to the reader. The variant without a loader passes null.
 */
final class DelegatingCreator<T>  implements Parcelable.ClassLoaderCreator<T> {
	private final ParcelReader<T> reader;

	public DelegatingCreator(ParcelReader<T> reader) {
		this.reader = reader;
	}

	@Override
	public final T createFromParcel(Parcel source) {
		return this.reader.read(source, null);
	}

	@Override
	public final T createFromParcel(Parcel source, ClassLoader loader) {
		return this.reader.read(source, loader);
	}

	@Override
	public final T[] newArray(int size) {
		return this.reader.newArray(size);
	}
}
