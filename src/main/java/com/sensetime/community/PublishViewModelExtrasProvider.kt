/*
 * Supplies ViewModel creation extras from the given producer, or the activity's defaults when
 * there is no producer.
 */
package com.sensetime.community

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class PublishViewModelExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity,) : () -> CreationExtras {
	override fun invoke() = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
