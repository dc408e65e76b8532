/*
 * Each method forwards its arguments unchanged to the matching Android View method or property on
 * a Material widget, and returns that call's result where it has one. Nothing is stored, so the
 * calls need no particular order.
 */
package com.google.firebase

import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout

/*
 * Forwards calls to framework View APIs on Material components.
 */
object ApiModelHelpers {

    fun setTooltipText(btn: CheckableImageButton, tooltip: CharSequence?) {
        // A null tooltip goes through unchanged, and the framework takes it to mean the button has
        // no tooltip.
        btn.tooltipText = tooltip
    }

    fun setDefaultFocusHighlightEnabled(view: NavigationBarItemView, flag: Boolean) {
        view.setDefaultFocusHighlightEnabled(flag)
    }

    /*
     * APIs for SearchBar
     */
    fun setHandwritingBoundsOffsets(bar: SearchBar, left: Float, top: Float, right: Float, bottom: Float) {
        // The four offsets are passed in the same left, top, right, bottom order, so callers must
        // not swap them.
        bar.setHandwritingBoundsOffsets(left, top, right, bottom)
    }

    fun setHandwritingDelegatorCallback(bar: SearchBar, callback: Runnable?) {
        bar.setHandwritingDelegatorCallback(callback)
    }

    /*
     * APIs for TextInputLayout
     */
    fun getAutofillId(field: TextInputLayout): AutofillId? = field.autofillId

    fun setImportantForAutofill(field: TextInputLayout, mode: Int) {
        // The mode is not checked here, so any Int reaches the framework as given.
        field.importantForAutofill = mode
    }

    fun onProvideAutofillStructure(field: TextInputLayout, structure: ViewStructure, flags: Int) {
        field.onProvideAutofillStructure(structure, flags)
    }

    fun onProvideAutofillVirtualStructure(field: TextInputLayout, structure: ViewStructure, flags: Int) {
        // This goes to the virtual-structure variant, unlike onProvideAutofillStructure above.
        field.onProvideAutofillVirtualStructure(structure, flags)
    }
}
