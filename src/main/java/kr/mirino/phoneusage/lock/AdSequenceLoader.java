/*
 * Fills lockAdView.adKindOrder with the order of ad kinds to show. The order comes from a
 * comma-separated list cached in preferences, or from the "main" server when the cache is missing
 * or stale. A server result is cached together with its fetch time. The cache therefore expires
 * ten minutes after the last fetch, not after the last use.
 */
package kr.mirino.phoneusage.lock;

import com.telredex.app.pts.network.PTSSession;
import com.telredex.app.pts.network.ServerList;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;

import java.util.Calendar;

import kr.mirino.phoneusage.PrefUtil;

 class AdSequenceLoader implements Runnable {
    final LockAdView lockAdView;
    
    AdSequenceLoader(LockAdView lockAdView)
    {
      this.lockAdView = lockAdView;
    }
    
    public void run()
    {
      String[] cachedAdNames;
      try
      {
        long lastUpdateTime = ((Long)PrefUtil.load(lockAdView.getContext(), "pref_key_long_last_charge_lock_update_time")).longValue();
        String cachedSequence = (String)PrefUtil.load(lockAdView.getContext(), "pref_key_str_charge_lock_ad_sequence");
        // reuse the cached sequence for up to 10 minutes
        if ((cachedSequence != null) && (Calendar.getInstance().getTimeInMillis() - lastUpdateTime <= 600000L))
        {

          // Each name is mapped to a kind through getAdKindByAdName, keeping the stored order.
          cachedAdNames = cachedSequence.split(",");
          int count = cachedAdNames.length;
          if (count != 0)
          {
            lockAdView.adKindOrder = new int[count];
            for (int i = 0;i < count; i++)
              lockAdView.adKindOrder[i] = lockAdView.getAdKindByAdName(cachedAdNames[i]);
          }
        }
        else
        {
          Request request = new Request("main");
          request.params.put("req", "charge_lock_ad_sequence");
          String[] adNames = (String[])PTSSession.sendPacket(ServerList.getUrlByServerType("main"), new Packet(request)).getData();
          int count = adNames.length;
          if (count != 0)
          {
            lockAdView.adKindOrder = new int[count];
            // The string starts with the first name, and k == 0 skips the append. For example,
            // ["a","b","c"] becomes "a,b,c" with no leading comma.
            String sequence = adNames[0];
            for (int k = 0;k < count; k++) {
              lockAdView.adKindOrder[k] = lockAdView.getAdKindByAdName(adNames[k]);
               if (k == 0) {
                 continue;
               }
              sequence = sequence + "," + adNames[k];
            }

            // Nothing is saved when the server returns an empty array, so the next run asks the
            // server again. adKindOrder also keeps its earlier value in that case.
            PrefUtil.save(lockAdView.getContext(), "pref_key_long_last_charge_lock_update_time", Calendar.getInstance().getTimeInMillis());
            PrefUtil.save(lockAdView.getContext(), "pref_key_str_charge_lock_ad_sequence", sequence);
          }
        }
      }
      catch (Exception e)
      {
        // Any exception, such as a failed cast of a stored value or a network error, is printed.
        // adKindOrder is then left as it was.
        e.printStackTrace();
        return;
      }
      finally
      {
        // running becomes true whether the load succeeded, failed or returned nothing, because the
        // finally block also runs after the return in catch.
        lockAdView.running = true;
      }
    }
  }
