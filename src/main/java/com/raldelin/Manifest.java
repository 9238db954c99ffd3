package com.raldelin;

/**
 * Has no members; the permission name is kept in the separate Manifest$permission class.
 */
public final class Manifest {}
