/*
 * Supplies the activity's ViewModelStore as a lambda.
 */
package com.sensetime.community

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PublishViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
	override fun invoke() = activity.viewModelStore
}
