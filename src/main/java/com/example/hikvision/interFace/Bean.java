package com.example.hikvision.interFace;

/**
 * Marker type with no members; it adds nothing to implementing classes.
 */
public interface Bean {
}
