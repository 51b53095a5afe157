/*
 * Supplies the activity's default ViewModel factory as a lambda.
 */
package com.sensetime.community

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PublishViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
	override fun invoke() = activity.defaultViewModelProviderFactory
}
