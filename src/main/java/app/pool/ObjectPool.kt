/*
 * Keeps reusable instances in a fixed-length array used as a stack: release pushes at index size
 * and acquire pops from size−1, so the last one released comes back first.
 */
package app.pool

/**
 * 通用对象池：以数组为栈保存可复用实例。
 */
open class ObjectPool {

    /** 0：按指定容量创建；1：默认容量 256。 */
    val mode: Int

    constructor(maxSize: Int) {
        this.mode = 0
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        pool = arrayOfNulls(maxSize)
    }

    constructor() {
        this.mode = 1
        pool = arrayOfNulls(256)
    }

    open fun acquire(): Any? {
        // Clearing the slot drops the pool's reference to the handed-out instance; an empty pool
        // returns null.
        return if (this.size > 0) { val i = this.size - 1; val instance = pool[i]; pool[i] = null; this.size--; instance } else null
    }

    open fun release(instance: Any) {
        if (this.size < pool.size) { pool[this.size] = instance; this.size++ }
    }

    open fun releaseChecked(instance: Any): Boolean {
        var found = false
        for (i in 0 until this.size) { if (pool[i] === instance) { found = true; break } }
        if (found) throw IllegalStateException("Already in the pool!")
        if (this.size < pool.size) { pool[this.size] = instance; this.size++; return true }
        // When the pool is full, the instance is not stored and false is returned, whereas release
        // drops it silently.
        return false
    }

    val pool: Array<Any?>
    var size = 0
}
