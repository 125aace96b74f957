/*
 * Immutable value pairing a component with a time and a weight, compared and hashed field by field
 * so that equal instances behave alike as set or map keys.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ComponentTimeWeight(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * unflattenFromString returns null for a string without a slash, leaving component null, which
     * equals and hashCode both accept.
     */
    public ComponentTimeWeight(String componentName, long time, float weight) {
        this(ComponentName.unflattenFromString(componentName), time, weight);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ComponentTimeWeight other = (ComponentTimeWeight) obj;
        if (this.component == null) {
            if (other.component != null) {
                return false;
            }
        } else if (!this.component.equals(other.component)) {
            return false;
        }
        if (this.time != other.time) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f distinct,
        // consistent with hashCode.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        if (this.component == null) {
            hashCode = 0;
        } else {
            hashCode = this.component.hashCode();
        }
        // With a null component, time 0 and weight 0, this gives ((0 + 31) * 31 + 0) * 31 + 0 =
        // 29791.
        return ((((hashCode + 31) * 31) + ((int) (this.time ^ (this.time >>> 32)))) * 31) + Float.floatToIntBits(this.weight);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.component);
        builder.append("; time:").append(this.time);
        // BigDecimal shows the float's exact binary value, so a weight of 0.1f prints as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
