package kg.connecteasy.nestandroid.model

import java.io.Serializable

data class Category3Level (val id: Int, val title: String) : Serializable {
    /**
     * The same id means equal even when titles differ, so sets keep one entry per id.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other.javaClass != this.javaClass) return false
        other as Category3Level
        return (other.id == this.id)
    }

    // Equality is by id only, so the hash follows the id as well
    override fun hashCode(): Int {
        return id
    }
}
