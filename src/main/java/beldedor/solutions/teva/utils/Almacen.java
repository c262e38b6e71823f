/*
 * Holds app-wide state in the Android Application object, and configures push notifications and
 * the default font when the process starts. onCreate stores the application context in a static
 * field for code without a Context, registers OneSignal handlers, and installs a Calligraphy
 * interceptor in ViewPump. Everything else is plain mutable fields with getters and setters.
 * Screens share session tokens, the selected event, cached lists, UI click flags and references to
 * live activities through one instance. Nothing is synchronized or persisted, so values last only
 * as long as the process and are null, false or zero until some caller sets them.
 */
package beldedor.solutions.teva.utils;

import android.app.Application;
import android.content.Context;

import com.github.chrisbanes.photoview.PhotoView;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.ProvidersActivity;
import beldedor.solutions.teva.handlers.MyNotificationOpenedHandler;
import beldedor.solutions.teva.handlers.MyNotificationReceivedHandler;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.model.VehicleTypeModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;

public class Almacen extends Application {

    /**
     * Static so getContext can be called without an instance; it stays null until onCreate runs.
     */
    private static Context context;

    /**
     * Session identity values kept only in memory; each starts null and is replaced wholesale by
     * its setter.
     */
    private String uid;
    private String token;
    private String refreshToken;
    private String color;
    private String bgColor;
    private String facebookUrl;
    private String twitterUrl;
    private String instagramUrl;
    private String LinkedinUrl;
    private String YoutubeUrl;
    private String imageUrl;
    private String urlLogo;
    private String galleryModuleImageUrl;
    private String chosenLang;

    /**
     * These flags start false and change only through their setters, so a flag set by one screen
     * stays set until some caller resets it.
     */
    private boolean privateForum = false;
    private boolean habemusChat = false;
    /**
     * Has no initializer, but a boolean field defaults to false, the same start value as the flags
     * around it.
     */
    private boolean isShowing;
    private boolean isUserInChatsActivity = false;
    private boolean finishedLoading = false;
    private boolean speakerItemClicked = false;
    private boolean contactsItemClicked = false;
    private boolean asistentesItemClicked = false;
    private boolean transferIconClicked = false;
    private boolean transferItemClicked = false;
    private boolean locationsItemClicked = false;
    private boolean cameraIconClicked = false;
    private boolean galleryImageClicked = false;
    private boolean patrocinadoresItemClicked = false;
    private boolean newCarButtonClicked = false;
    private boolean isUserInChatList = false;
    private boolean showScanUserButton = false;

    /**
     * Both ints default to 0 until set, so a reader cannot tell an unset id from a real id of 0.
     */
    private int idChat;
    private int lastChatActive;

    private PassengerModel pasajero;
    /**
     * Two separate list fields declared together; each starts null until its setter is called.
     */
    private ArrayList<PassengerModel> arrayOrigen, arrayDestino;
    private ArrayList<VehicleTypeModel> vehicleTypes;
    private ArrayList<Agenda> datosAgenda;
    private ArrayList<Register> registerData;

    private ArrayList<Evento> eventosValidos;

    private Evento evento;
    private User user;
    /**
     * Holds references to activity instances; they stay reachable from the application object
     * until a setter replaces them, even if the activity has finished.
     */
    private ChatDetailActivity chatDetailActivity;
    private ChatsActivity chatsActivity;
    /**
     * Starts null rather than empty, so callers must set a list before adding ids to it.
     */
    private ArrayList<Integer> notificationIds;
    private ProvidersActivity providersActivity;
    private PhotoView photoView;

    /**
     * Returns the application context captured in onCreate, or null if called before onCreate has
     * run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Runs once per process before any activity is created, so the setup below is in place before
     * the first screen inflates views.
     */
    @Override
    public void onCreate() {
        // The superclass call comes first, as Android requires for Application.onCreate.
        super.onCreate();

        // getApplicationContext is stored rather than an activity context, so the static field
        // does not tie itself to any one screen's lifetime.
        context = getApplicationContext();

        // The builder methods only set options; init() applies them.
        // inFocusDisplaying(Notification) shows pushes as system notifications even while the app
        // is in the foreground, and the two handlers get open and receive events.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();

        // Sets the default font for text views, and R.attr.fontPath names the attribute a layout
        // can use to override it. It takes effect only where view inflation goes through a
        // ViewPump-wrapped context.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Roboto-RobotoRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * what every other caller sees.
     */
    public ArrayList<Register> getRegisterData() {
        return registerData;
    }

    public void setRegisterData(ArrayList<Register> registerData) {
        this.registerData = registerData;
    }

    public ArrayList<Evento> getEventosValidos() {
        return eventosValidos;
    }

    public void setEventosValidos(ArrayList<Evento> eventosValidos) {
        this.eventosValidos = eventosValidos;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Its setter is named setUser rather than setCurrentUser; both work on the one user field.
     */
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Evento getEvento() {
        return evento;
    }

    public void setEvento(Evento evento) {
        this.evento = evento;
    }

    /**
     * Reads the isShowing field; the setter's parameter is named showing but writes the same
     * field.
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isPrivateForum() {
        return privateForum;
    }

    public void setPrivateForum(boolean privateForum) {
        this.privateForum = privateForum;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public PassengerModel getPasajero() {
        return pasajero;
    }

    public void setPasajero(PassengerModel pasajero) {
        this.pasajero = pasajero;
    }

    public ArrayList<PassengerModel> getArrayOrigen() {
        return arrayOrigen;
    }

    public void setArrayOrigen(ArrayList<PassengerModel> arrayOrigen) {
        this.arrayOrigen = arrayOrigen;
    }

    public ArrayList<PassengerModel> getArrayDestino() {
        return arrayDestino;
    }

    public void setArrayDestino(ArrayList<PassengerModel> arrayDestino) {
        this.arrayDestino = arrayDestino;
    }

    public ArrayList<VehicleTypeModel> getVehicleTypes() {
        return vehicleTypes;
    }

    public void setVehicleTypes(ArrayList<VehicleTypeModel> vehicleTypes) {
        this.vehicleTypes = vehicleTypes;
    }

    public boolean isHabemusChat() {
        return habemusChat;
    }

    public void setHabemusChat(boolean habemusChat) {
        this.habemusChat = habemusChat;
    }

    public int getIdChat() {
        return idChat;
    }

    public void setIdChat(int idChat) {
        this.idChat = idChat;
    }

    /**
     * Returns whatever activity was last stored, or null; a caller should check for null before
     * calling methods on it.
     */
    public ChatDetailActivity getChatDetailActivity() {
        return chatDetailActivity;
    }

    /**
     * Passing null clears the stored activity reference.
     */
    public void setChatDetailActivity(ChatDetailActivity chatDetailActivity) {
        this.chatDetailActivity = chatDetailActivity;
    }

    public int getLastChatActive() {
        return lastChatActive;
    }

    public void setLastChatActive(int lastChatActive) {
        this.lastChatActive = lastChatActive;
    }

    public ChatsActivity getChatsActivity() {
        return chatsActivity;
    }

    public void setChatsActivity(ChatsActivity chatsActivity) {
        this.chatsActivity = chatsActivity;
    }

    public boolean isUserInChatsActivity() {
        return isUserInChatsActivity;
    }

    public void setUserInChatsActivity(boolean userInChatsActivity) {
        isUserInChatsActivity = userInChatsActivity;
    }

    public ProvidersActivity getProvidersActivity() {
        return providersActivity;
    }

    public void setProvidersActivity(ProvidersActivity providersActivity) {
        this.providersActivity = providersActivity;
    }

    public String getGalleryModuleImageUrl() {
        return galleryModuleImageUrl;
    }

    public void setGalleryModuleImageUrl(String galleryModuleImageUrl) {
        this.galleryModuleImageUrl = galleryModuleImageUrl;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    /**
     * Returns the LinkedinUrl field, whose name starts with a capital letter, like YoutubeUrl; the
     * setter assigns it without this because the parameter name differs in case.
     */
    public String getLinkedinUrl() {
        return LinkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        LinkedinUrl = linkedinUrl;
    }

    public String getYoutubeUrl() {
        return YoutubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        YoutubeUrl = youtubeUrl;
    }

    /**
     * False until some caller sets it; nothing in this class sets it on its own, including
     * onCreate.
     */
    public boolean isFinishedLoading() {
        return finishedLoading;
    }

    public void setFinishedLoading(boolean finishedLoading) {
        this.finishedLoading = finishedLoading;
    }

    public boolean isSpeakerItemClicked() {
        return speakerItemClicked;
    }

    public void setSpeakerItemClicked(boolean speakerItemClicked) {
        this.speakerItemClicked = speakerItemClicked;
    }

    public boolean isContactsItemClicked() {
        return contactsItemClicked;
    }

    public void setContactsItemClicked(boolean contactsItemClicked) {
        this.contactsItemClicked = contactsItemClicked;
    }

    public boolean isAsistentesItemClicked() {
        return asistentesItemClicked;
    }

    public void setAsistentesItemClicked(boolean asistentesItemClicked) {
        this.asistentesItemClicked = asistentesItemClicked;
    }

    public boolean isTransferIconClicked() {
        return transferIconClicked;
    }

    public void setTransferIconClicked(boolean transferIconClicked) {
        this.transferIconClicked = transferIconClicked;
    }

    public boolean isTransferItemClicked() {
        return transferItemClicked;
    }

    public void setTransferItemClicked(boolean transferItemClicked) {
        this.transferItemClicked = transferItemClicked;
    }

    public boolean isLocationsItemClicked() {
        return locationsItemClicked;
    }

    public void setLocationsItemClicked(boolean locationsItemClicked) {
        this.locationsItemClicked = locationsItemClicked;
    }

    public boolean isCameraIconClicked() {
        return cameraIconClicked;
    }

    public void setCameraIconClicked(boolean cameraIconClicked) {
        this.cameraIconClicked = cameraIconClicked;
    }

    public boolean isGalleryImageClicked() {
        return galleryImageClicked;
    }

    public void setGalleryImageClicked(boolean galleryImageClicked) {
        this.galleryImageClicked = galleryImageClicked;
    }

    public boolean isPatrocinadoresItemClicked() {
        return patrocinadoresItemClicked;
    }

    public void setPatrocinadoresItemClicked(boolean patrocinadoresItemClicked) {
        this.patrocinadoresItemClicked = patrocinadoresItemClicked;
    }

    public boolean isNewCarButtonClicked() {
        return newCarButtonClicked;
    }

    public void setNewCarButtonClicked(boolean newCarButtonClicked) {
        this.newCarButtonClicked = newCarButtonClicked;
    }

    public String getChosenLang() {
        return chosenLang;
    }

    public void setChosenLang(String chosenLang) {
        this.chosenLang = chosenLang;
    }

    /**
     * Returns the same list object that was passed to setNotificationIds, or null if it was never
     * set.
     */
    public ArrayList<Integer> getNotificationIds() {
        return notificationIds;
    }

    public void setNotificationIds(ArrayList<Integer> notificationIds) {
        this.notificationIds = notificationIds;
    }

    /**
     * Kept separate from isUserInChatsActivity; each flag is set only through its own setter, so
     * the two can hold different values.
     */
    public boolean isUserInChatList() {
        return isUserInChatList;
    }

    public void setUserInChatList(boolean userInChatList) {
        isUserInChatList = userInChatList;
    }

    public ArrayList<Agenda> getDatosAgenda() {
        return datosAgenda;
    }

    public void setDatosAgenda(ArrayList<Agenda> datosAgenda) {
        this.datosAgenda = datosAgenda;
    }

    /**
     * Defaults to false, so the scan-user button flag reads false until a caller turns it on.
     */
    public boolean isShowScanUserButton() {
        return showScanUserButton;
    }

    public void setShowScanUserButton(boolean showScanUserButton) {
        this.showScanUserButton = showScanUserButton;
    }
}
