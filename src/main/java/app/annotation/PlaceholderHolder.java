/*
 * A package-private class that declares no fields or methods.
 */
package app.annotation;

class PlaceholderHolder {
}
