/*
 * Builds and shares the Gson codec that turns this app's portability, vendor, notification,
 * status, credential and rejected-request objects to and from JSON. getInstance creates one shared
 * controller on demand. initialize configures a GsonBuilder with a custom serializer and
 * deserializer per type and stores the result in the inherited codec field. The toJson methods
 * here, and fromJson as used by JsonFileCtrlTEMM, work through that codec, so initialize must have
 * run before any conversion.
 */
package es.calteto.pc.mobile.ctrl.temm;

import com.google.gson.GsonBuilder;
import java.lang.reflect.Modifier;
import unnamed.Message;
import unnamed.MessageList;
import unnamed.MessageCounter;
import unnamed.Status;
import unnamed.Credentials;
import unnamed.PortabilityOrder;
import unnamed.PortabilityOrderDeserializer;
import unnamed.PortabilityOrderSerializer;
import unnamed.PortabilityRequest;
import unnamed.PortabilityRequestDeserializer;
import unnamed.PortabilityRequestSerializer;
import unnamed.PrepaidPortabilityRequest;
import unnamed.PrepaidPortabilityRequestDeserializer;
import unnamed.PrepaidPortabilityRequestSerializer;
import unnamed.SimplePortabilityRequest;
import unnamed.PortRequestDeserializer;
import unnamed.PortRequestSerializer;
import unnamed.RejectedRequestList;
import unnamed.RejectedRequestListDeserializer;
import unnamed.RejectedRequestListSerializer;
import unnamed.Vendor;
import unnamed.VendorDeserializer;
import unnamed.VendorSerializer;
import unnamed.JsonServiceBase;
import unnamed.NotificationDeserializer;
import unnamed.NotificationListDeserializer;
import unnamed.NotificationListSerializer;
import unnamed.NotificationSerializer;
import unnamed.CounterDeserializer;
import unnamed.CounterSerializer;
import unnamed.KeyDeserializer;
import unnamed.KeySerializer;
import unnamed.ResponseDeserializer;
import unnamed.ResponseSerializer;

/**
 * This controller enables the TEMM specific serializers and deserializers.
 */
public class GsonCtrl extends JsonServiceBase {

    /** The singleton instance. */
    private static GsonCtrl instance = null;

    /**
     * Returns the singleton instance of this controller.
     *
     * @return the shared instance.
     */
    public static GsonCtrl getInstance() {

        // Creates the controller on the first call and returns the same one on every later call.
        if (null == instance) {
            instance = new GsonCtrl();
        }

        return instance;
    }

    /**
     * Serialize a {@link PortabilityOrder} document as Json contents.
     *
     * @param order
     *            the order to serialize.
     * @return Serial data as a json String.
     */
    public final String toJson(final PortabilityOrder order) {
        // Goes through the registered PortabilityOrderSerializer, so the output follows that
        // serializer's layout rather than the object's raw fields.
        return codec.toJson(order);
    }

    /**
     * Serialize a {@link Vendor} document as Json contents.
     *
     * @param vendor
     *            the vendor to serialize.
     * @return Serial data as a json String.
     */
    public final String toJson(final Vendor vendor) {
        // Goes through VendorSerializer; JsonFileCtrlTEMM.saveUser writes this output to the local
        // user file.
        return codec.toJson(vendor);
    }

    /** {@inheritDoc} */
    @Override
    public final void initialize() {
        // New builder
        GsonBuilder builder = new GsonBuilder();

        // Include transient fields
        builder.excludeFieldsWithModifiers(Modifier.STATIC);

        // Pretty-print JSON
        builder.setPrettyPrinting();

        // Request serializers
        builder.registerTypeAdapter(PrepaidPortabilityRequest.class, new PrepaidPortabilityRequestSerializer());
        // registerTypeAdapter binds only the exact class named, so each request class needs its
        // own entry even if one extends another.
        builder.registerTypeAdapter(SimplePortabilityRequest.class, new PortRequestSerializer());
        builder.registerTypeAdapter(PortabilityRequest.class, new PortabilityRequestSerializer());

        // Request deserializers
        builder.registerTypeAdapter(PrepaidPortabilityRequest.class, new PrepaidPortabilityRequestDeserializer());
        // Registering a deserializer for a class that already has a serializer keeps both: Gson
        // uses the serializer when writing and the deserializer when reading.
        builder.registerTypeAdapter(SimplePortabilityRequest.class, new PortRequestDeserializer());
        builder.registerTypeAdapter(PortabilityRequest.class, new PortabilityRequestDeserializer());

        // Json Key
        builder.registerTypeAdapter(Status.class, new KeyDeserializer());
        // Status values are written and read by the Key adapters rather than field by field.
        builder.registerTypeAdapter(Status.class, new KeySerializer());

        // Portability orders
        builder.registerTypeAdapter(PortabilityOrder.class, new PortabilityOrderDeserializer());
        builder.registerTypeAdapter(PortabilityOrder.class, new PortabilityOrderSerializer());

        // Onboarding vendor
        builder.registerTypeAdapter(Vendor.class, new VendorSerializer());
        // The vendor adapters also shape the local user file that saveUser writes and loadUser
        // reads back for offline login.
        builder.registerTypeAdapter(Vendor.class, new VendorDeserializer());

        // Notifications
        builder.registerTypeAdapter(MessageList.class, new NotificationListDeserializer());
        // The list, the counter and the single message each get their own adapter, because binding
        // is per exact class.
        builder.registerTypeAdapter(MessageCounter.class, new CounterDeserializer());
        builder.registerTypeAdapter(Message.class, new NotificationDeserializer());

        builder.registerTypeAdapter(MessageList.class, new NotificationListSerializer());
        builder.registerTypeAdapter(MessageCounter.class, new CounterSerializer());
        builder.registerTypeAdapter(Message.class, new NotificationSerializer());

        // Response for verify Process
        builder.registerTypeAdapter(Credentials.class, new ResponseSerializer());
        // Credentials are handled by the Response adapters, so their JSON shape comes from those
        // classes.
        builder.registerTypeAdapter(Credentials.class, new ResponseDeserializer());

        // Rejected request list
        builder.registerTypeAdapter(RejectedRequestList.class, new RejectedRequestListDeserializer());
        // Last registration; builder.create then fixes the configuration, so anything added to the
        // builder afterwards would not reach the codec.
        builder.registerTypeAdapter(RejectedRequestList.class, new RejectedRequestListSerializer());

        // Create codec
        this.codec = builder.create();
    }
}
