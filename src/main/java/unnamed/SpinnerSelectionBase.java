package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader for a spinner selection. It keeps the last item and redelivers it when started again.
 */
public abstract class SpinnerSelectionBase extends AsyncTaskLoader<Translations> {
	protected int parentId;
	protected Bundle state;
	protected Translations selectedItem;

	public SpinnerSelectionBase(Context context) {
		super(context);
	}

	private void setItem(Translations item){
		// Results that arrive after reset are dropped. While stopped, the item is cached but not
		// delivered.
		if(isReset()){
			return;
		}

		selectedItem = item;
		if(isStarted()){
			super.deliverResult(item);
		}
	}

	@Override
	public final void deliverResult(Translations item){
		setItem(item);
	}

	@Override
	protected final void onStartLoading(){
        // The cached item is delivered at once. A fresh load is only forced when content changed
        // or nothing is cached.
        if (selectedItem != null) {
            setItem(selectedItem);
        }

		boolean onCalculate = takeContentChanged();
		if(onCalculate || selectedItem == null){
			forceLoad();
		}
	}

	@Override
	protected final void onStopLoading(){
		cancelLoad();
	}

	@Override
	protected final void onReset(){
		// The cached item is cleared so that a restart loads again.
		cancelLoad();
		if (selectedItem != null) {
			selectedItem = null;
		}
	}

	/**
	 * If there is no change in the spinner, the variable selectedItem does not return anything like a String. You need to obtain only the index of said variable .
	 * @return selectedIndex index of the spinner or -1
	 */

	public final int getSelectedIndex(){
		// A missing index reads as -1.
		if(state !=null && state.size() > 0 && state.getInt("selectedItem", -1) != -1){
			return state.getInt("selectedItem");
		} else {
			return -1;
		}
	}

	/**
	 * If thers is no change in the spinner, the variable selectedItem does not return anything like a String. It is necessary to obtain only the value of said variable.
	 * @return selectedValue value of the spinner or null
	 */
	public final String getSelectedValue(){
		if(state !=null && state.size() > 0 && state.getString("valueItem") != null){
			return state.getString("valueItem");
		} else {
			return null;
		}
	}

	/**
     * Used as ParentId
     * @return parentId if exist, else -1 that is an invalid viewId
     */
    public final int getParentId(){
        // 0 is treated as no id, because Bundle.getInt returns 0 for a missing key.
        if(state !=null && state.size() > 0 && state.getInt("idParent") != 0){
            return state.getInt("idParent");
        } else {
            return -1;
        }
    }

    public final int getViewId(){
		if(state !=null && state.size() > 0 && state.getInt("idView") != 0){
			return state.getInt("idView");
		} else {
			return -1;
		}
	}

}
