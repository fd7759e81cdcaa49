/*
 * Subclasses FileProvider unchanged, giving the app its own class name to register as a content
 * provider.
 */
package net.mivanor.utilities;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
