package unnamed;

import android.os.Parcelable;

public final class ParcelableUtil {
  
  public static <T> Parcelable.Creator<T> createCreator(ParcelReader<T> reader) {
    return new DelegatingCreator<T>(reader);
  }
}
