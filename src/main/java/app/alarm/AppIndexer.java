/*
 * Keeps one app-index document and one view action in step with the selected location. start2
 * subscribes to location changes and indexes once, every change re-runs updateIndex, and stop
 * unsubscribes and ends the open action. updateIndex acts only when the resolved location id
 * differs from the last one, and it ends any previous action before starting a new one, so at most
 * one action is open at a time.
 */
package app.alarm;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;

import env.Environment;

import i18n.Localizer;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import system.Log;
import system.SystemContext;

import validation.Validate;

import yo.host.YoHost;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;

class AppIndexer {
   /**
    * Last indexed location id. It is compared null-aware, so going from null to null counts as no
    * change.
    */
   private String currentLocationId;
   private Action indexAction;
   private EventListener listener;
   private final MainFragment host;

   public AppIndexer(MainFragment host) {
      this.listener = event -> this.onLocationChange((Event)event);
      this.host = host;
   }

   private void endAction() {
      // Only stop calls this, and only when an action is set; the null branch just logs.
      if (this.indexAction == null) {
         Log.error("myAppIndexAction is null");
      } else {
         FirebaseUserActions.getInstance(this.host.getContext()).end(this.indexAction);
         this.indexAction = null;
      }
   }

   private void onLocationChange(Event event) {
      this.updateIndex();
   }

   private static void onIndexFailure(Exception error) {
      // Failures are logged as warnings outside test mode, and successes are ignored.
      if (!Environment.isTestMode()) {
         Log.warn("App Indexing API: Failed to add note to index. " + error.getMessage());
      }

   }

   private static void onIndexSuccess(Void result) {
   }

   private void updateIndex() {
      // Asserts the main thread, since the index and the action fields are touched without
      // locking.
      SystemContext.getRequireInstance().getMainThreadQueue().assertThread();
      LocationManager manager = YoHost.getInstance().getModel().getLocationManager();
      String selectedId = manager.getSelectedId();
      String locationId = manager.resolveId(selectedId);
      if (!Validate.areEqual(this.currentLocationId, locationId)) {
         if (this.indexAction != null) {
            FirebaseUserActions.getInstance(this.host.getContext()).end(this.indexAction);
            this.indexAction = null;
         }

         // The id is recorded before the info lookup. If the info is missing, the method returns
         // with no action started, and that id is not retried until the selection changes.
         this.currentLocationId = locationId;
         String title = Localizer.translate("Weather");
         StringBuilder urlBuilder = new StringBuilder();
         urlBuilder.append("http://");
         urlBuilder.append(YoModel.getRootDomain());
         urlBuilder.append("/weather.php");
         String url = urlBuilder.toString();
         // Home, or a null id, indexes the generic page titled with the translated "Weather". Any
         // other id appends the location title and "?location_id=" plus the id to the URL.
         if (locationId != null && !"#home".equals(selectedId)) {
            LocationInfo info = LocationInfoCollection.getOrNull(locationId);
            if (info == null) {
               return;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(title);
            builder.append(" ");
            builder.append(info.formatTitle());
            title = builder.toString();
            builder = new StringBuilder();
            builder.append(url);
            builder.append("?location_id=");
            builder.append(locationId);
            url = builder.toString();
         }

         this.host.getActivity().getPackageName();
         Indexable indexable = Indexables.digitalDocumentBuilder().setName(title).setUrl(url).build();
         Task task = FirebaseAppIndex.getInstance(this.host.getContext()).update(indexable);
         task.addOnSuccessListener((OnSuccessListener<Void>) result -> onIndexSuccess(result));
         task.addOnFailureListener(error -> onIndexFailure(error));
         // The action uses the same title and URL as the indexed document.
         this.indexAction = Actions.newView(title, url);
         FirebaseUserActions.getInstance(this.host.getContext()).start(this.indexAction);
      }
   }

   public void onStart() {
   }

   public void start2() {
      YoHost.getInstance().getModel().getLocationManager().onChange.add(this.listener);
      this.updateIndex();
   }

   public void stop() {
      YoHost.getInstance().getModel().getLocationManager().onChange.remove(this.listener);
      if (this.indexAction != null) {
         this.endAction();
      }

   }
}
