// Stand-in for the support library's v7 LinearLayoutManager (not served here): the orientation of a RecyclerView.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

	public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
	public static final int VERTICAL = LinearLayout.VERTICAL;

	int orientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		// No relayout follows, unlike the library.
		this.orientation = orientation;
	}
}
