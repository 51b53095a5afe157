/*
 * Empty common ViewModel base with no added state or behaviour.
 */
package com.renvizo.base.viewmodel;

import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {
}
