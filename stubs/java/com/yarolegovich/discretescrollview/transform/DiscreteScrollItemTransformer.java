// Replacement for the unserved library DiscreteScrollView (com.yarolegovich.discretescrollview),
// written from the app's calls: changes an item by its distance from the centre (-1 to 1).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
