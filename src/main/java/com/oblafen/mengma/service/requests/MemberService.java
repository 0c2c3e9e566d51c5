/*
 * Groups account, profile, messaging and location calls as request objects, each a static nested
 * class that holds its inputs in fields until loadDataFromNetwork runs. Every class follows the
 * same path: the constructor hands its response class and RSPostIF to RSRequestBase, and
 * loadDataFromNetwork builds an anonymous PostRequest whose addToMap copies the fields in under
 * wire keys. It then returns the result of the matching getService() call. The three upload
 * classes also build a PostResourceRequest whose addStreamToMultiValueMap adds image files, and
 * pass photoRequest.attach(request) to the service instead. Instances share no state; each carries
 * only its own constructor values.
 */
package com.oblafen.mengma.service.requests;

import com.oblafen.mengma.photo.ImageItem;
import com.oblafen.mengma.service.framework.PostRequest;
import com.oblafen.mengma.service.framework.PostResourceRequest;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.framework.ServiceUtils;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.HostInfoResponse;
import com.oblafen.mengma.service.models.ImGroupResponse;
import com.oblafen.mengma.service.models.ImGroupUserResponse;
import com.oblafen.mengma.service.models.LoginResponse;
import com.oblafen.mengma.service.models.MailVerifyResponse;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.models.PartnerResponse;
import com.oblafen.mengma.service.models.RegisterResponse;
import com.oblafen.mengma.service.models.TokenResponse;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.models.UserScoreResponse;

import java.io.File;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * Serves only as a namespace: it has no fields or methods of its own, and callers write new
 * MemberService.signIn(...) and so on.
 */
public class MemberService {

    /**
     * Logs a user in by account, password and user type and yields a LoginResponse.
     */
    public static class signIn extends RSRequestBase<LoginResponse, RSPostIF> {

        private String name;
        private String password;
        private String userType;

        /**
         * Unlike register and changePasswd, the password is stored exactly as passed in; no md5 is
         * applied anywhere in this class.
         */
        public signIn(String name, String password, String userType) {
            super(LoginResponse.class, RSPostIF.class);
            this.name = name;
            this.password = password;
            this.userType = userType;
        }

        @Override
        public LoginResponse loadDataFromNetwork() throws Exception {
            // The anonymous subclass reads name, password and userType from the enclosing
            // instance, so the values sent are those held when addToMap is called.
            PostRequest request = new PostRequest("user.signin") {
                @Override
                public void addToMap() {
                    // The strings on the left are the wire keys, and account and passwd differ
                    // from the Java field names. Renaming a field changes nothing sent, but
                    // renaming a key changes the request.
                    put("account", name);
                    put("passwd", password);
                    put("user_type", userType);
                }
            };
            // Any exception from the service call leaves loadDataFromNetwork unchanged, since
            // nothing here catches it.
            return getService().signIn(request);
        }
    }

    /**
     * Asks for a verification code to be sent to a mobile number, with mobile as the only key.
     */
    public static class sendMobileVerify extends RSRequestBase<MobileVerifyResponse, RSPostIF> {

        private String mobile;

        public sendMobileVerify(String mobile) {
            super(MobileVerifyResponse.class, RSPostIF.class);
            this.mobile = mobile;
        }

        @Override
        public MobileVerifyResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.sendPhoneTicket") {
                @Override
                public void addToMap() {
                    put("mobile", mobile);
                }
            };
            return getService().sendMobileVerify(request);
        }
    }


    /**
     * Same shape as sendMobileVerify, with the same service method and response type; only the
     * "user.sendVerCode" string passed to PostRequest differs, so the two calls are told apart
     * only by that string.
     */
    public static class sendVerCode extends RSRequestBase<MobileVerifyResponse, RSPostIF> {

        private String mobile;

        public sendVerCode(String mobile) {
            super(MobileVerifyResponse.class, RSPostIF.class);
            this.mobile = mobile;
        }

        @Override
        public MobileVerifyResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.sendVerCode") {
                @Override
                public void addToMap() {
                    put("mobile", mobile);
                }
            };
            return getService().sendMobileVerify(request);
        }
    }

    /**
     * Requests an email verification ticket; parallel to sendMobileVerify but uses the email key,
     * its own service method and MailVerifyResponse.
     */
    public static class sendMailVerify extends RSRequestBase<MailVerifyResponse, RSPostIF> {

        private String email;

        public sendMailVerify(String email) {
            super(MailVerifyResponse.class, RSPostIF.class);
            this.email = email;
        }

        @Override
        public MailVerifyResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.sendMailTicket") {
                @Override
                public void addToMap() {
                    put("email", email);
                }
            };
            return getService().sendMailVerify(request);
        }
    }


    /**
     * Ends the session identified by connectId.
     */
    public static class signOut extends RSRequestBase<GeneralResponse, RSPostIF> {

        /**
         * Package-private, unlike most fields in the account classes, so other classes in this
         * package can read or change it before the request runs.
         */
        String connectId;

        public signOut(String connectId) {
            super(GeneralResponse.class, RSPostIF.class);
            this.connectId = connectId;
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {
            // connectId goes to PostRequest's two-argument constructor rather than through
            // addToMap, which stays empty, so this class adds no form keys.
            PostRequest request = new PostRequest("user.signout", connectId) {
                @Override
                public void addToMap() {
                }
            };
            return getService().signOut(request);
        }
    }

    /**
     * Creates an account; both constructors hash the password with ServiceUtils.md5 before storing
     * it, so the field never holds the text as typed.
     */
    public static class register extends RSRequestBase<RegisterResponse, RSPostIF> {
        private String account;
        private String passwd;
        private String smsCode;
        private String codeConnectId;
        private String userType;

        /**
         * Full form for when an SMS code was obtained; smsCode is sent as
         * register_verification_code.
         */
        public register(String account, String passwd, String smsCode, String codeConnectId, String userType) {
            super(RegisterResponse.class, RSPostIF.class);
            this.account = account;
            this.passwd = ServiceUtils.md5(passwd);
            this.smsCode = smsCode;
            this.codeConnectId = codeConnectId;
            this.userType = userType;
        }

        /**
         * Parameter order differs from the five-argument form: userType comes third and
         * codeConnectId last, so switching constructors means reordering arguments. smsCode is
         * fixed to the empty string, so register_verification_code is sent with no value on this
         * path.
         */
        public register(String account, String passwd, String userType, String codeConnectId) {
            super(RegisterResponse.class, RSPostIF.class);
            this.account = account;
            this.passwd = ServiceUtils.md5(passwd);
            this.smsCode = "";
            this.codeConnectId = "";
            this.codeConnectId = codeConnectId;
            this.userType = userType;
        }

        @Override
        public RegisterResponse loadDataFromNetwork() throws Exception {
            // All five keys are always put, including the empty smsCode from the four-argument
            // constructor.
            PostRequest request = new PostRequest("user.register") {
                @Override
                public void addToMap() {
                    put("account", account);
                    put("passwd", passwd);
                    put("register_verification_code", smsCode);
                    put("code_connect_id", codeConnectId);
                    put("user_type", userType);
                }
            };
            return getService().register(request);
        }
    }

    /**
     * Changes the current password; all three values are md5-hashed in the constructor, so
     * old_passwd, passwd and re_passwd all leave as hashes.
     */
    public static class changePasswd extends RSRequestBase<GeneralResponse, RSPostIF> {

        private String oldPasswd;
        private String passwd;
        private String rePasswd;

        public changePasswd(String oldPasswd, String passwd, String rePasswd) {
            super(GeneralResponse.class, RSPostIF.class);
            this.oldPasswd = ServiceUtils.md5(oldPasswd);
            this.passwd = ServiceUtils.md5(passwd);
            // rePasswd is hashed on its own; this class makes no check that passwd and rePasswd
            // match.
            this.rePasswd = ServiceUtils.md5(rePasswd);
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.password") {
                @Override
                public void addToMap() {
                    put("old_passwd", oldPasswd);
                    put("passwd", passwd);
                    put("re_passwd", rePasswd);
                }
            };
            return getService().changePasswd(request);
        }
    }

    /**
     * Resets a forgotten password by mobile number, backed by verifyCode and ccId, sent as
     * verification_code and code_connect_id.
     */
    public static class forgetPasswd extends RSRequestBase<GeneralResponse, RSPostIF> {

        private String mobile;
        private String passwd;
        private String rePasswd;
        private String verifyCode;
        private String ccId;

        /**
         * Only passwd and rePasswd are hashed; mobile, verifyCode and ccId are sent as given.
         */
        public forgetPasswd(String mobile, String passwd, String rePasswd, String verifyCode, String ccId) {
            super(GeneralResponse.class, RSPostIF.class);
            this.mobile = mobile;
            this.passwd = ServiceUtils.md5(passwd);
            this.rePasswd = ServiceUtils.md5(rePasswd);
            this.verifyCode = verifyCode;
            this.ccId = ccId;
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.forgetPasswd") {
                @Override
                public void addToMap() {
                    put("mobile", mobile);
                    put("passwd", passwd);
                    put("re_passwd", rePasswd);
                    put("verification_code", verifyCode);
                    put("code_connect_id", ccId);
                }
            };
            return getService().forgetPasswd(request);
        }
    }


    /**
     * Sends a password-reset mail request carrying just the email address; no new password is set
     * by this class.
     */
    public static class hostForgetPasswd extends RSRequestBase<GeneralResponse, RSPostIF> {

        private String email;

        public hostForgetPasswd(String email) {
            super(GeneralResponse.class, RSPostIF.class);
            this.email = email;
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.sendMailResetPasswd") {
                @Override
                public void addToMap() {
                    put("email", email);
                }
            };
            return getService().hostForgetPasswd(request);
        }
    }


    /**
     * Fetches the driver profile; addToMap is left empty, so no form keys come from this class.
     */
    public static class getDriverInfo extends RSRequestBase<DriverInfoResponse, RSPostIF> {

        public getDriverInfo() {
            super(DriverInfoResponse.class, RSPostIF.class);
        }

        @Override
        public DriverInfoResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.driverInfo") {
                @Override
                public void addToMap() {

                }
            };
            return getService().getDriverInfo(request);
        }
    }

    /**
     * Updates the driver profile in one call that mixes text fields with up to two image files.
     */
    public static class updateDriverInfo extends RSRequestBase<UserInfoUpdatedResponse, RSPostIF> {

        String name;
        String certificate;

        String carId;
        String carType;
        String carLength;
        String carLoad;
        String carHeadPic;
        String driverPic;

        String cardBankId;
        String cardBank;
        String cardOpenBank;
        String cardNumber;
        String cardOwner;
        String vanGoods;
        String driverLicence;
        String carLicence;

        /**
         * The two ImageItem arguments are reduced to their getImgSrc() path strings here, so only
         * paths are held; the files themselves are opened later in loadDataFromNetwork.
         */
        public updateDriverInfo(String name, String certificate, String carId, String carType, String carLength, String carLoad, ImageItem carHead, ImageItem driverHead, String cardBankId, String cardBank, String cardOpenBank, String cardNumber, String cardOwner, String vanGoods) {
            super(UserInfoUpdatedResponse.class, RSPostIF.class);
            this.name = name;
            this.certificate = certificate;
            this.carId = carId;
            this.carType = carType;
            this.carLength = carLength;
            this.carLoad = carLoad;

            // A null ImageItem leaves the path null, which later makes addStreamToMultiValueMap
            // skip that part entirely rather than send an empty one.
            if (carHead != null) {
                this.carHeadPic = carHead.getImgSrc();
            } else {
                this.carHeadPic = null;
            }

            if (driverHead != null) {
                this.driverPic = driverHead.getImgSrc();
            } else {
                this.driverPic = null;
            }

            this.cardBankId = cardBankId;
            this.cardBank = cardBank;
            this.cardOpenBank = cardOpenBank;
            this.cardNumber = cardNumber;
            this.cardOwner = cardOwner;
            this.vanGoods = vanGoods;
        }

        @Override
        public UserInfoUpdatedResponse loadDataFromNetwork() throws Exception {
            // Twelve text keys are sent, and none of them refers to the pictures, which travel
            // only as multipart parts below.
            PostRequest request = new PostRequest("user.updateDriverInfo") {
                @Override
                public void addToMap() {
                    put("name", name);
                    put("certificate", certificate);
                    put("car_id", carId);
                    put("car_type", carType);
                    put("car_length", carLength);
                    put("car_load", carLoad);
                    put("card_bank_id", cardBankId);
                    put("card_bank", cardBank);
                    put("card_open_bank", cardOpenBank);
                    put("card_number", cardNumber);
                    put("card_owner", cardOwner);
                    put("van_goods", vanGoods);

                }
            };
            // Builds the file parts. Each path is checked for null and then for file existence at
            // the moment this runs, and only existing files are added. Example: a carHead whose
            // file was deleted after construction leaves carHeadPic non-null but exists() false,
            // so car_head_pic is left out while all text fields still go.
            PostResourceRequest photoRequest = new PostResourceRequest() {
                @Override
                public void addStreamToMultiValueMap(MultipartTypedOutput bundle) {
                    if (carHeadPic != null) {
                        File file = new File(carHeadPic);
                        // The part is declared with content type "image/jpg" whatever the file's
                        // real format, so other formats go out under that label.
                        if (file.exists())
                            bundle.addPart("car_head_pic", new TypedFile("image/jpg", new File(carHeadPic)));
                    }
                    if (driverPic != null) {
                        File file = new File(driverPic);
                        if (file.exists())
                            bundle.addPart("driver_pic", new TypedFile("image/jpg", new File(driverPic)));
                    }
                }
            };
            // request is never sent directly; only what photoRequest.attach(request) returns
            // reaches the service.
            return getService().updateDriverInfo(photoRequest.attach(request));
        }
    }


    /**
     * Fetches the shipper profile with no form keys.
     */
    public static class getHostInfo extends RSRequestBase<HostInfoResponse, RSPostIF> {

        public getHostInfo() {
            super(HostInfoResponse.class, RSPostIF.class);
        }

        @Override
        public HostInfoResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.shipperInfo") {
                @Override
                public void addToMap() {
                }
            };
            return getService().getHostInfo(request);
        }
    }

    /**
     * Shipper counterpart of updateDriverInfo, with the same two-step build using certificate and
     * company licence images.
     */
    public static class updateOwnerInfo extends RSRequestBase<UserInfoUpdatedResponse, RSPostIF> {

        String name;
        String certificate;
        String city;
        String district;
        String address;
        String certificatePic;
        String companyLicencePic;
        String mobile;
        String companyName;


        /**
         * certificateHead and companyHead become the certificatePic and companyLicencePic paths; a
         * null item gives a null path and so no part.
         */
        public updateOwnerInfo(String name, String certificate, String city, String district, String address, ImageItem certificateHead, ImageItem companyHead, String mobile, String companyName) {
            super(UserInfoUpdatedResponse.class, RSPostIF.class);
            this.name = name;
            this.certificate = certificate;
            this.city = city;
            this.district = district;
            this.address = address;
            if (certificateHead != null) {
                this.certificatePic = certificateHead.getImgSrc();
            } else {
                this.certificatePic = null;
            }

            if (companyHead != null) {
                this.companyLicencePic = companyHead.getImgSrc();

            } else {
                this.companyLicencePic = null;
            }
            this.mobile = mobile;
            this.companyName = companyName;
        }

        @Override
        public UserInfoUpdatedResponse loadDataFromNetwork() throws Exception {
            // mobile and companyName come last in the constructor but are ordinary text keys like
            // the others.
            PostRequest request = new PostRequest("user.updateShipperInfo") {
                @Override
                public void addToMap() {
                    put("name", name);
                    put("certificate", certificate);
                    put("city", city);
                    put("district", district);
                    put("address", address);
                    put("mobile", mobile);
                    put("company_name", companyName);
                }
            };

            // Same null-then-exists() check as the driver update; a missing file is skipped
            // silently and the text-only update still goes out.
            PostResourceRequest photoRequest = new PostResourceRequest() {
                @Override
                public void addStreamToMultiValueMap(MultipartTypedOutput bundle) {
                    if (certificatePic != null) {
                        File file = new File(certificatePic);
                        if (file.exists())
                            bundle.addPart("certificate_pic", new TypedFile("image/jpg", new File(certificatePic)));
                    }
                    if (companyLicencePic != null) {
                        File file = new File(companyLicencePic);
                        if (file.exists())
                            bundle.addPart("company_licence_pic", new TypedFile("image/jpg", new File(companyLicencePic)));
                    }
                }
            };
            return getService().updateOwnerInfo(photoRequest.attach(request));
        }
    }


    /**
     * Requests an instant-messaging token; it takes no inputs and sends no keys.
     */
    public static class getIMToken extends RSRequestBase<TokenResponse, RSPostIF> {

        public getIMToken() {
            super(TokenResponse.class, RSPostIF.class);
        }

        @Override
        public TokenResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("rongyun.getToken") {
                @Override
                public void addToMap() {
                }
            };
            return getService().getIMToken(request);
        }
    }


    /**
     * Lists IM groups; it takes no inputs and sends no keys.
     */
    public static class getIMGroupList extends RSRequestBase<ImGroupResponse, RSPostIF> {

        public getIMGroupList() {
            super(ImGroupResponse.class, RSPostIF.class);
        }

        @Override
        public ImGroupResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("rongyun.groupList") {
                @Override
                public void addToMap() {
                }
            };
            return getService().getIMGroupList(request);
        }
    }


    /**
     * Lists the users in one IM group; groupId is the only key, sent as group_id.
     */
    public static class getIMGroupUserInfo extends RSRequestBase<ImGroupUserResponse, RSPostIF> {

        String groupId;

        public getIMGroupUserInfo(String groupId) {
            super(ImGroupUserResponse.class, RSPostIF.class);
            this.groupId = groupId;
        }

        @Override
        public ImGroupUserResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("rongyun.userList") {
                @Override
                public void addToMap() {
                    put("group_id", groupId);
                }
            };
            return getService().getIMGroupUserInfo(request);
        }
    }

    /**
     * Uploads a head picture from a file path; the form map is empty, so the image part is the
     * whole payload.
     */
    public static class uploadUserPic extends RSRequestBase<GeneralResponse, RSPostIF> {

        private String headPic;

        /**
         * headPic is a plain path string here, unlike the update classes, which take ImageItem.
         */
        public uploadUserPic(String headPic) {
            super(GeneralResponse.class, RSPostIF.class);

            this.headPic = headPic;
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.headPic") {
                @Override
                public void addToMap() {
                }
            };


            PostResourceRequest photoRequest = new PostResourceRequest() {
                @Override
                public void addStreamToMultiValueMap(MultipartTypedOutput bundle) {
                    // A null path, or a path with no file behind it, leaves the bundle with no
                    // parts, and the request is still sent.
                    if (headPic != null) {
                        File file = new File(headPic);
                        if (file.exists())
                            bundle.addPart("head_pic", new TypedFile("image/jpg", new File(headPic)));
                    }
                }
            };

            return getService().uploadUserPic(photoRequest.attach(request));
        }
    }

    /**
     * Reports a position; longitude and latitude stay strings and are passed on unparsed, so no
     * range checks happen here.
     */
    public static class uploadLocation extends RSRequestBase<GeneralResponse, RSPostIF> {
        String longitude;
        String latitude;

        public uploadLocation(String longitude, String latitude) {
            super(GeneralResponse.class, RSPostIF.class);
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.location") {
                @Override
                public void addToMap() {
                    put("longitude", longitude);
                    put("latitude", latitude);
                }
            };
            // The service method is userLocation, not uploadLocation, so a search by class name
            // will not find it.
            return getService().userLocation(request);
        }
    }


    /**
     * Pages through the user's score records; pageSize and currPage are strings with no validation
     * or defaults here. Example: new getUserScoreist("20", "1") sends page_size=20 and
     * curr_page=1.
     */
    public static class getUserScoreist extends RSRequestBase<UserScoreResponse, RSPostIF> {

        String pageSize;
        String currPage;

        public getUserScoreist(String pageSize, String currPage) {
            super(UserScoreResponse.class, RSPostIF.class);
            this.pageSize = pageSize;
            this.currPage = currPage;
        }

        @Override
        public UserScoreResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.userScore") {
                @Override
                public void addToMap() {
                    put("page_size", pageSize);
                    put("curr_page", currPage);
                }
            };
            return getService().getUserScoreList(request);
        }
    }


    /**
     * Fetches the partner list; addToMap is empty, so no form keys are sent.
     */
    public static class getPartnerList extends RSRequestBase<PartnerResponse, RSPostIF> {

        public getPartnerList() {
            super(PartnerResponse.class, RSPostIF.class);
        }

        @Override
        public PartnerResponse loadDataFromNetwork() throws Exception {
            PostRequest request = new PostRequest("user.partnerList") {
                @Override
                public void addToMap() {

                }
            };
            return getService().getPartnerList(request);
        }
    }
}
