// Stand-in for the camera library's internal types.
package androidx.camera.core.impl

import camerasupport.CaptureResultInfo
import device.StandInCamera

interface o_2 {
    fun b(id: Int, result: z_2)
    fun c(id: Int, failure: CaptureResultInfo)
}

class z_2(@JvmField val id: Int, @JvmField val exposure: Int)

// c() is the sensor rotation in degrees.
interface f0_2 { fun c(): Int }

class a_2(@JvmField val b: StandInCamera) : f0_2 {
    override fun c() = b.sensorRotation
}

class w0_2 {
    @JvmField val values = HashMap<String, Any?>()

    fun y(key: String, value: Any?) = values.set(key, value)

    companion object {
        fun u(config: w0_2) = w0_2().apply { values.putAll(config.values) }
    }
}

class g0_2(@JvmField val options: w0_2) {
    companion object {
        const val K = "backpressureStrategy"
    }
}

object j0_2 {
    const val q = "targetResolution"
    const val u = "resolutionSelector"

    fun t(config: g0_2) = require(q !in config.options.values || u !in config.options.values) {
        "Target resolution and resolution selector together"
    }
}
