// Stand-in for the list item animator library, which no registry here serves (stubs/, see
// README): the support library's default animations for added, removed and moved rows.
package ui.recycler.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class ListItemAnimator extends DefaultItemAnimator {
}
