/*
 * Two media kinds, Image then Video, with ordinals zero and one.
 */
package com.selrenix.car.model;

public enum SecurityMediaType {
    Image,
    Video,
}
