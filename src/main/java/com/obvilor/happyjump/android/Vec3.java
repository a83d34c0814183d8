/*
 * Mutable three-component float vector; the copy constructor and set both copy all three
 * components.
 */
package com.obvilor.happyjump.android;

public class Vec3 {
    float x;
    float y;
    float z;

    Vec3 () {
        x=0;
        y=0;
        z=0;
    }
    Vec3 (Vec3 a) {
        x=a.x;
        y=a.y;
        z=a.z;
    }
    void set (Vec3 a) {
        x=a.x;
        y=a.y;
        z=a.z;
    }
}
