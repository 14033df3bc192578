// Small working replacement for the SwipyRefreshLayout library's direction: the edge a pull
// refreshes from.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection { TOP, BOTTOM }
