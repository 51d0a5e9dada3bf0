/*
 * Abstract base holding a name, a rank, a count and a payload. Equality needs the exact same class
 * and compares all four, while the hash uses only the name, so equal objects always hash alike.
 */
package ads.core;

import java.util.Objects;

public abstract class NamedItem {

    public final String name;
    public int rank;
    public int count;
    private Object payload;

    public NamedItem(String name) {
        this.name = name;
    }

    public Object getPayload() {
        return payload;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means two different subclasses are never equal, even when every field
        // matches.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        NamedItem that = (NamedItem) obj;
        // name.equals is called directly, so name is expected to be non-null.
        return rank == that.rank
                && count == that.count
                && name.equals(that.name)
                && Objects.equals(payload, that.payload);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public int hashCode() {
        // Because only the name is hashed, changing rank, count or payload does not move an item's
        // hash bucket, but it does change which items count as equal.
        return Objects.hash(name);
    }
}
