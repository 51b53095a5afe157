package experiment

import com.renvizo.common.utils.SpUtils

/**
 * A/B experiment switches, stored per experiment and parameter ("experiment" preferences); an
 * experiment the app has not been given reads as the caller's default.
 */
object ExperimentConfig {
    private const val SP_NAME = "experiment"

    @JvmStatic
    fun getBoolean(experiment: String, param: String, defaultValue: Boolean): Boolean =
        SpUtils.getInstance(SP_NAME).getBoolean("$experiment.$param", defaultValue)
}
