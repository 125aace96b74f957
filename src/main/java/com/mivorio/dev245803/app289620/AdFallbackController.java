/*
 * Keeps a set of ad network objects in static fields, forwards activity lifecycle events to
 * whichever of them exist, and, as an AdFallbackListener, picks a replacement network when an ad
 * view fails. Fallback progress lives in the static currentFallbackIndex, so every controller
 * instance shares it. resetFallbackIndex sets it to zero, and each nextFallbackNetwork call with a
 * non-null view advances it by one before searching. A chosen network gets this controller as its
 * listener and takes the failed view's place in the layout.
 */
package com.mivorio.dev245803.app289620;

import android.app.Activity;
import android.view.View;

public final class AdFallbackController implements AdFallbackListener {
  /**
   * Compile-time switch. While it is false, the fallback search in nextFallbackNetwork steps over
   * every index, and the static block's max uses 0 for it.
   */
  private static final boolean leadBoltEnabled = false;
  /**
   * Upper bound of the fallback search, assigned once in the static block.
   */
  private static final int maxFallbackIndex;
  private static final boolean DEBUG = false;
  private static final int INDEX_INITIAL = -1;
  /**
   * Index the search must land on to select LeadBolt. Its value -1 is the same as INDEX_INITIAL.
   */
  private static final int INDEX_LEAD_BOLT = -1;
  private static int firstNetworkIndex = INDEX_INITIAL;
  private static int secondNetworkIndex = INDEX_INITIAL;
  private static int thirdNetworkIndex = INDEX_INITIAL;
  private static int fourthNetworkIndex = INDEX_INITIAL;
  private static int fifthNetworkIndex = 0;
  private static int sixthNetworkIndex = INDEX_INITIAL;
  private static int seventhNetworkIndex = INDEX_INITIAL;
  private static int eighthNetworkIndex = INDEX_INITIAL;
  private static int ninthNetworkIndex = INDEX_INITIAL;
  private static int tenthNetworkIndex = INDEX_INITIAL;
  private static int eleventhNetworkIndex = INDEX_INITIAL;
  private static int twelfthNetworkIndex = INDEX_INITIAL;
  private static int thirteenthNetworkIndex = INDEX_INITIAL;
  private static int fourteenthNetworkIndex = INDEX_INITIAL;
  private static int fifteenthNetworkIndex = INDEX_INITIAL;
  private static int sixteenthNetworkIndex = INDEX_INITIAL;
  /**
   * Shared fallback position. It starts at 0 from the default int value, is zeroed by
   * resetFallbackIndex and is raised by one per handled failure.
   */
  private static int currentFallbackIndex;
  private static PrimaryAdNetwork primaryNetwork;
  private static SecondaryAdNetwork secondaryNetwork;
  private static TertiaryAdNetwork tertiaryNetwork;
  private static QuaternaryAdNetwork quaternaryNetwork;
  /**
   * Created lazily by nextFallbackNetwork the first time it is selected and reused after that.
   * Lifecycle forwarding reaches it only once it exists.
   */
  private static LeadBoltAdNetwork leadBoltNetwork;
  private static QuinaryAdNetwork quinaryNetwork;
  private static SenaryAdNetwork senaryNetwork;
  private static LastAdNetwork lastNetwork;
  private static boolean initialized;

  static
  {
    initialized = false;
    // Math.max(0, 7) gives 7 while leadBoltEnabled is false, and max(1, 7) would still give 7, so
    // the bound is 7 either way.
    maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
  }

  /**
   * Passes the activity to each network that has been set, in the fixed order primary, secondary,
   * tertiary, quaternary, LeadBolt, quinary, senary, last. Null networks are skipped, so the call
   * works before any network exists.
   */
  static void onActivityCreated(Activity activity)
  {
    if (AdFallbackController.primaryNetwork != null)
    {
      primaryNetwork.onActivityCreated(activity);
    }

    if (AdFallbackController.secondaryNetwork != null)
    {
      secondaryNetwork.onActivityCreated(activity);
    }

    if (tertiaryNetwork != null)
    {
      tertiaryNetwork.onActivityCreated(activity);
    }

    if (quaternaryNetwork != null)
    {
      quaternaryNetwork.onActivityCreated(activity);
    }

    if (AdFallbackController.leadBoltNetwork != null)
    {
      leadBoltNetwork.onActivityCreated(activity);
    }

    if (AdFallbackController.quinaryNetwork != null)
    {
      quinaryNetwork.onActivityCreated(activity);
    }

    if (AdFallbackController.senaryNetwork != null)
    {
      senaryNetwork.onActivityCreated(activity);
    }

    if (lastNetwork != null)
    {
      lastNetwork.onActivityCreated(activity);
    }

  }

  static void checkNetworks()
  {
    if (AdFallbackController.primaryNetwork != null)
    {
      PrimaryAdNetwork primary = AdFallbackController.primaryNetwork;
    }

    if (AdFallbackController.secondaryNetwork != null)
    {
      SecondaryAdNetwork secondary = AdFallbackController.secondaryNetwork;
    }

    if (tertiaryNetwork != null)
    {
      TertiaryAdNetwork tertiary = tertiaryNetwork;
    }

    if (quaternaryNetwork != null)
    {
      QuaternaryAdNetwork quaternary = AdFallbackController.quaternaryNetwork;
    }

    if (AdFallbackController.leadBoltNetwork != null)
    {
      LeadBoltAdNetwork leadBolt = AdFallbackController.leadBoltNetwork;
    }

    if (AdFallbackController.quinaryNetwork != null)
    {
      QuinaryAdNetwork quinary = AdFallbackController.quinaryNetwork;
    }

    if (AdFallbackController.senaryNetwork != null)
    {
      SenaryAdNetwork senary = AdFallbackController.senaryNetwork;
    }

    if (lastNetwork != null)
    {
      LastAdNetwork last = lastNetwork;
    }

  }

  /**
   * Same order and null-skipping as onActivityCreated, for the resume event.
   */
  static void onActivityResumed(Activity activity)
  {
    if (AdFallbackController.primaryNetwork != null)
    {
      primaryNetwork.onActivityResumed(activity);
    }

    if (AdFallbackController.secondaryNetwork != null)
    {
      secondaryNetwork.onActivityResumed(activity);
    }

    if (tertiaryNetwork != null)
    {
      tertiaryNetwork.onActivityResumed(activity);
    }

    if (quaternaryNetwork != null)
    {
      quaternaryNetwork.onActivityResumed(activity);
    }

    if (AdFallbackController.leadBoltNetwork != null)
    {
      leadBoltNetwork.onActivityResumed(activity);
    }

    if (AdFallbackController.quinaryNetwork != null)
    {
      quinaryNetwork.onActivityResumed(activity);
    }

    if (AdFallbackController.senaryNetwork != null)
    {
      senaryNetwork.onActivityResumed(activity);
    }

    if (lastNetwork != null)
    {
      lastNetwork.onActivityResumed(activity);
    }
  }

  /**
   * Same order and null-skipping as onActivityCreated, for the pause event.
   */
  static void onActivityPaused(Activity activity)
  {
    if (AdFallbackController.primaryNetwork != null)
    {
      primaryNetwork.onActivityPaused(activity);
    }

    if (AdFallbackController.secondaryNetwork != null)
    {
      secondaryNetwork.onActivityPaused(activity);
    }

    if (tertiaryNetwork != null)
    {
      tertiaryNetwork.onActivityPaused(activity);
    }

    if (quaternaryNetwork != null)
    {
      quaternaryNetwork.onActivityPaused(activity);
    }

    if (AdFallbackController.leadBoltNetwork != null)
    {
      leadBoltNetwork.onActivityPaused(activity);
    }

    if (AdFallbackController.quinaryNetwork != null)
    {
      quinaryNetwork.onActivityPaused(activity);
    }

    if (AdFallbackController.senaryNetwork != null)
    {
      senaryNetwork.onActivityPaused(activity);
    }

    if (lastNetwork != null)
    {
      lastNetwork.onActivityPaused(activity);
    }
  }

  /**
   * Restarts the fallback sequence, so the next nextFallbackNetwork call searches from index 1.
   */
  @Override
  public final void resetFallbackIndex()
  {
    currentFallbackIndex = 0;
  }

  @Override
  public final void nextFallbackNetwork(View failedView)
  {
    // A null view returns before the index moves, so it does not use up a fallback step.
    if (failedView == null)
    {
      return;
    }
    // The index moves before the search and only by one, however far the loop runs. From 0 it
    // becomes 1 while i walks 1 through 8 and stops once it exceeds 7, leaving network null. The
    // next call then starts from 2.
    currentFallbackIndex += 1;
    AdNetwork network;
    int i = currentFallbackIndex;
    // LeadBolt is the only network that can be chosen as a fallback
    while (true)
    {
      // Once past the bound, the search ends with no network.
      if (i > maxFallbackIndex)
      {
        network = null;
        break;
      }
      // Every index other than the enabled leadBolt slot is stepped over. With leadBoltEnabled
      // false, every index is stepped over and network ends up null.
      if (!leadBoltEnabled || i != INDEX_LEAD_BOLT)
      {
        i++;
        continue;
      }
      // Create and cache the LeadBolt network on its first selection.
      if (leadBoltNetwork == null)
      {
        leadBoltNetwork = new LeadBoltAdNetwork();
      }
      network = leadBoltNetwork;
      break;
    }

    // Listener and fallback flag are set on the network before swapView and showAd run below.
    if (network != null)
    {
      network.listener = this;
      network.isFallback = true;
    }
    if (network != null)
    {
      // swapView puts the network's layout in place of failedView. If it returns null, no ad is
      // shown, but the index stays advanced.
      View delegateView = AdViewHelper.swapView(failedView, network.getLayoutId());
      if (delegateView != null)
      {
        network.showAd(delegateView);
      }
    }
  }
}
