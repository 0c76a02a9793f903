// Stand-in for Firebase messaging's MessagingClientEventExtension: the event it carries.
package events;

public class MessagingEvent {
    public Object data;
}
