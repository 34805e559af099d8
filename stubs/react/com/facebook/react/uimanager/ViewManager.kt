/* Stand-in for React Native's ViewManager: the project registers none. */
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
