/*
 * Shows the rejected requests passed in the intent's RESULT_LIST extra and fetches more as the
 * list is scrolled to its end. Each fetch is a ReinjectListTask built from the same search extras
 * plus referenceId, the id of the last loaded request. The Reinject button on a row opens
 * ReinjectActivity for that request and closes the list.
 */
package es.calteto.pc.mobile.activity.temm.reinject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;
import es.calteto.pc.mobile.base.temm.RejectedRequest;

import java.util.ArrayList;

import unnamed.ActionBarUtils;
import unnamed.EndlessScrollListener;
import unnamed.RejectedRequestAdapter;
import unnamed.ReinjectListTask;

public class ReinjectListActivity extends MainActivity {

  private int lastVisiblePosition = 0;
  private int referenceId = 0;
  public ArrayList<RejectedRequest> rejectedRequests = null;
  public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

  public final ListView getRequestList() {
    return (ListView) findViewById(R.id.reinject_request_list);
  }

  /**
   * Always returns true, even when building the task fails and only a toast is shown.
   */
  public final boolean loadMoreRequests() {
    try {
      ReinjectListTask task = new ReinjectListTask(this);

      task.portId          = getIntent().getExtras().getString("PORTID");
      task.dateFrom        = getIntent().getExtras().getString("DATEFROM");
      task.dateTo          = getIntent().getExtras().getString("DATETO");
      task.requestIdInPc   = getIntent().getExtras().getString("REQUESTID_IN_PC");
      task.msisdn          = getIntent().getExtras().getString("MSISDN");
      task.lastOnes        = getIntent().getExtras().getString("LASTONES");
      // referenceId marks where the next fetch starts.
      task.reference       = this.referenceId;
      task.execute();
    } catch (Exception e) {
      showToastLong(e.toString());
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string._reinject_list);
    setContentView(R.layout.reinject_limit_request_list);

    ActionBarUtils.setupActionBar(getActionBar(), this);

    this.rejectedRequests = getIntent().getExtras().getParcelableArrayList("RESULT_LIST");

    RejectedRequestAdapter adapter = new RejectedRequestAdapter(this, this.rejectedRequests);
    getRequestList().setAdapter(adapter);

    getRequestList().setOnScrollListener(new EndlessScrollListener() {

      @Override
      public final boolean onLoadMore(int totalItemsCount) {
        lastVisiblePosition = getRequestList().getLastVisiblePosition();
        if (lastVisiblePosition > 0) {
          RejectedRequestAdapter adapter = (RejectedRequestAdapter) getRequestList().getAdapter();
          RejectedRequest lastItem = adapter.getItem(getRequestList().getAdapter().getCount() - 1);
          // The last item's id becomes the reference for the next fetch; it must be an integer
          // string, or parseInt throws.
          referenceId = Integer.parseInt(lastItem.idRequestData);

          // More items are requested only when the count is a multiple of 10, e.g. 20 loaded asks
          // for more while 17 stops.
          if (totalItemsCount % 10 == 0) {
            return ReinjectListActivity.this.loadMoreRequests();
          }
        }
        return false;
      }

      @Override
      public final void onScrollStateChanged(AbsListView view, int scrollState) {}
    });

    // The starting reference comes from the REFERENCE extra and is used until onLoadMore replaces
    // it.
    this.referenceId = getIntent().getExtras().getInt("REFERENCE");
  }

  public void onReinject(View v) {
    // The button's tag holds its row position in the adapter.
    int position = ((Integer) ((Button) v).getTag()).intValue();
    RejectedRequest request = (RejectedRequest) getRequestList().getAdapter().getItem(position);

    Intent intent = new Intent(getApplicationContext(), ReinjectActivity.class);
    // ReinjectActivity parses this extra as a Long.
    intent.putExtra("REQUESTID_IN_PC", request.idRequestData);
    startActivity(intent);
    finish();
  }

}
