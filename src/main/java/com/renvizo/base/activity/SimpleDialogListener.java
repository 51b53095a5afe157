/*
 * SimpleDialogFragment event listener that overrides no methods of the interface.
 */
package com.renvizo.base.activity;

import com.renvizo.base.dialog.SimpleDialogFragment;

public final class SimpleDialogListener implements SimpleDialogFragment.OnEventListener {
}
