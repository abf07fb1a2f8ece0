/*
 * Empty Glide app module that registers the app's own Glide module subclass.
 */
package io.dranevel.client;

public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
