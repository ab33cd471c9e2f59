package com.mimevo.analytics;

/**
 * Analytics category names (none are read yet).
 */
public interface GACategory {
}
