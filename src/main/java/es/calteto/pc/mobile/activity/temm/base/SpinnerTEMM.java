package es.calteto.pc.mobile.activity.temm.base;
import es.calteto.pc.mobile.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import unnamed.ItemSpinnerAdapter;
import unnamed.Option;
import unnamed.SelectionStateListener;

/**
 * Spinner that displays catalog items. Its source and filters can be set
 * through XML attributes or the corresponding setters.
 */
public class SpinnerTEMM extends Spinner {

	private Bundle viewBundle;
	private SelectionStateListener listener;
	
	public SpinnerTEMM(Context context) {
		super(context);
	}
	
    private String source;	
    private String filters;
    
	public SpinnerTEMM(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Read by index from R.styleable.SpinnerTEMM: 1 becomes source and 0 filters; an attribute
        // absent from the XML gives null.
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.SpinnerTEMM, 0, 0);
        try {
            this.source = a.getString(1);
            this.filters = a.getString(0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            a.recycle();
        }
	}
	
	/**
	 * Disables the spinner and clears its adapter.
	 */
	public final void reset() {
		this.setEnabled(false);
		SpinnerAdapter adapter = this.getAdapter();
		// Only an ItemSpinnerAdapter is cleared; any other adapter keeps its items.
		if (adapter instanceof ItemSpinnerAdapter) {
			((ItemSpinnerAdapter) adapter).clear();
		}
	}	
	
	/**
	 * Bundle holding the id of this view.
	 * @return	The bundle associated with this spinner
	 */
	public Bundle getBundle() {
		// Created once and cached, so the id stored is the one at the first call and a later setId
		// is not reflected.
		if(this.viewBundle == null) {
			this.viewBundle = new Bundle();
			this.viewBundle.putInt("idView", this.getId());
		}
		return this.viewBundle;
	}
	
	/**
	 * Shortcut to selected catalog item.
	 * @return
	 */
	public String getCatalogKey() {
		// Null when nothing is selected or the selection is not an Option.
		if(this.getSelectedItem() instanceof Option) {
			return ((Option) this.getSelectedItem()).code;
		} else {
			return null;
		}
	}
	
	/**
	 * Shortcut to selected catalog item.
	 * @return
	 */
	public String getCatalogValue() {
		if(this.getSelectedItem() instanceof Option) {
			return ((Option) this.getSelectedItem()).label;
		} else {
			return null;
		}
	}
	
	/**
	 * Retrieves the filters.
	 * @return	filters
	 */
	public String getFilters() {
		return this.filters;
	}
	
	/**
	 * Retrieves the spinner selection listener
	 * @return	listener
	 */
	public SelectionStateListener getListener() {
		return this.listener;
	}
	
	public String getSource() {
		return this.source;
	}
	
	/**
	 * Sets the filters.
	 * @param filters
	 */
	public void setFilters(String filters) {
		this.filters = filters;
	}

	/**
	 * Sets the listener of the spinner
	 * @param listener
	 */
	public void setListener(SelectionStateListener listener) {
		this.listener = listener;
		// Also registered as the platform listener; calling setOnItemSelectedListener directly
		// later would replace it without updating getListener.
		super.setOnItemSelectedListener(listener);
	}
	
	/**
	 * Sets the catalog source of the spinner.
	 */
	public void setSource(String source) {
		this.source = source;
	}
		
}
