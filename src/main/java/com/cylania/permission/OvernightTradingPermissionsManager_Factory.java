/*
 * Builds OvernightTradingPermissionsManager instances for the Dagger graph from two injected
 * providers. get pulls an EquitiesService and a SelectedSecurityManager from their providers and
 * passes them to newInstance, which calls the manager's constructor. create is the static way to
 * obtain the factory itself.
 */
package com.cylania.permission;

import com.cylania.service.EquitiesService;
import com.cylania.ui.manager.SelectedSecurityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OvernightTradingPermissionsManager_Factory implements Factory<OvernightTradingPermissionsManager> {
  private final Provider<EquitiesService> equitiesServiceProvider;

  private final Provider<SelectedSecurityManager> selectedSecurityManagerProvider;

  public OvernightTradingPermissionsManager_Factory(
      Provider<EquitiesService> equitiesServiceProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider) {
    this.equitiesServiceProvider = equitiesServiceProvider;
    this.selectedSecurityManagerProvider = selectedSecurityManagerProvider;
  }

  @Override
  public OvernightTradingPermissionsManager get() {
    // Both providers are asked on every call and a new manager is constructed each time; this
    // method caches nothing, and each new manager subscribes to selection changes in its
    // constructor.
    return newInstance(equitiesServiceProvider.get(), selectedSecurityManagerProvider.get());
  }

  public static OvernightTradingPermissionsManager_Factory create(
      Provider<EquitiesService> equitiesServiceProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider) {
    return new OvernightTradingPermissionsManager_Factory(equitiesServiceProvider, selectedSecurityManagerProvider);
  }

  public static OvernightTradingPermissionsManager newInstance(EquitiesService equitiesService,
      SelectedSecurityManager selectedSecurityManager) {
    return new OvernightTradingPermissionsManager(equitiesService, selectedSecurityManager);
  }
}
