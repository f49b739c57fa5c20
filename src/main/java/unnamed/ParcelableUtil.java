/*
 * Turns ParcelableCompatCreatorCallbacks into a Parcelable.Creator by wrapping them in a new
 * DelegatingCreator.
 */
package unnamed;

import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

public final class ParcelableUtil {
  
  public static <T> Parcelable.Creator<T> createCreator(ParcelableCompatCreatorCallbacks<T> reader) {
    return new DelegatingCreator<T>(reader);
  }
}
