package com.mimevo.analytics;

/**
 * Analytics action names (none are read yet).
 */
public interface GAAction {
}
