/*
 * Package-private enum with three constants for whether a share target can be used.
 */
package com.ixdetro.share;

enum NotSupportType {
    NotInstalled,
    NotSupport,
    Support
}
