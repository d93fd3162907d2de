// Stand-in for the camera library's resolution rules.
package resolution

import android.util.Size

// Rule 1: the smallest size not below the bound's area, else the largest.
class SizeRule(@JvmField val bound: Size, @JvmField val fallbackRule: Int) {
    /**
     * fallbackRule is never read, so every rule acts as rule 1, whereas CameraX's
     * ResolutionStrategy behaves differently for each rule.
     */
    fun pick(sizes: List<Size>) = sizes.filter { area(it) >= area(bound) }.minByOrNull(::area) ?: sizes.maxByOrNull(::area)

    private fun area(size: Size) = size.width * size.height
}

class RatioRule(@JvmField val width: Int, @JvmField val height: Int) {
    fun matches(size: Size) = size.width * height == size.height * width

    companion object {
        @JvmField val defaultRule = RatioRule(4, 3)
    }
}

// Sizes of the ratio rule come first, the others are the fallback.
class SizeSelector(filter: Nothing?, val sizeRule: SizeRule, val ratioRule: RatioRule) {
    fun select(sizes: List<Size>) = sizeRule.pick(sizes.filter(ratioRule::matches)) ?: sizeRule.pick(sizes)
}
