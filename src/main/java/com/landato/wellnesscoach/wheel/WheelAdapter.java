/*
 * Supplies a wheel's item count, item strings by index and maximum item length.
 */
package com.landato.wellnesscoach.wheel;

public interface WheelAdapter {

    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();

}
