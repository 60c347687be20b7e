/*
 * Models a user. initWithJson copies a server JSON payload into the fields, insertOrUpdate hands
 * the object to the UserDao singleton, and toString renders it as JSON with Gson. Stored columns
 * are marked on getters. The getters for headimg, nickname, sex, unionId, ownerInfos and hasMember
 * carry no @Column. userId's getter carries @PrimaryKey and _id's carries @Id. lastLoginTime,
 * projectId, projectName, loginStatus and ownerInfos are never touched by initWithJson and must be
 * set through their setters.
 */
package com.talvifen.mPaaSDemo.launcher.domain;

import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.launcher.bean.Owner;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Column;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Id;
import com.talvifen.mPaaSDemo.launcher.db.annotation.PrimaryKey;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Table;
import com.talvifen.mPaaSDemo.launcher.domain.dao.UserDao;
import com.talvifen.mPaaSDemo.launcher.http.model.BaseModel;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：User.java  声明用户的实体类信息
 *
 */
@Table(name = "UserInfoTable")
public class User extends BaseModel implements Serializable {
    private int _id;

    private String userId;
    private String userAccount;         //  用户账号
    private String userName;            //  用户昵称
    private String fullName;            //  用户真实姓名
    private String userAvatar;          //  用户头像地址
    private String userSig;             // 用户 Sig
    private String lastLoginTime;       // 最后一次登录的时间
    private String projectId;
    private String projectName;
    private String password;            // 用户密码
    private String token;               //  用户 token
    private String userTypes;
    private String supremePosition;
    private String loginStatus;          // 登录状态

    /**
     * headimg and nickname duplicate userAvatar and userName, because initWithJson fills each pair
     * from the same JSON key ("headimg" and "nickname").
     */
    private String headimg;// 头像
    private String nickname; // 昵称
    private String isAssociation;
    private String sex;
    private List<Owner> ownerInfos;
    private String unionId;
    private boolean hasMember;


    @Column(name = "fullName")
    public String getFullName() {
        return fullName;
    }

    public String getHeadimg() {
        return headimg;
    }

    @Column(name = "isAssociation")
    public String getIsAssociation() {
        return isAssociation;
    }

    @Column(name = "lastLoginTime")
    public String getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * The column declares a default of "0". initWithJson never sets loginStatus, so in memory it
     * keeps its previous value, which is null on a new object, until setLoginStatus is called.
     */
    @Column(name = "loginStatus", defaultValue = "0")
    public String getLoginStatus() {
        return loginStatus;
    }

    public String getNickname() {
        return nickname;
    }

    public List<Owner> getOwnerInfos() {
        return ownerInfos;
    }

    @Column(name = "password")
    public String getPassword() {
        return password;
    }

    @Column(name = "projectId")
    public String getProjectId() {
        return projectId;
    }

    @Column(name = "projectName")
    public String getProjectName() {
        return projectName;
    }

    public String getSex() {
        return sex;
    }

    @Column(name = "supremePosition")
    public String getSupremePosition() {
        return supremePosition;
    }

    @Column(name = "token")
    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }

    @Column(name = "userAccount")
    public String getUserAccount() {
        return userAccount;
    }

    @Column(name = "userAvatar")
    public String getUserAvatar() {
        return userAvatar;
    }

    @Column(name = "userId")
    @PrimaryKey
    public String getUserId() {
        return userId;
    }

    @Column(name = "userName")
    public String getUserName() {
        return userName;
    }

    @Column(name = "userSig")
    public String getUserSig() {
        return userSig;
    }

    @Column(name = "userTypes")
    public String getUserTypes() {
        return userTypes;
    }

    @Column(name = "_id")
    @Id
    public int get_id() {
        return _id;
    }

    /**
     * 描述：设置用户的基本信息
     *
     * @param data 用户的信息 ~json 串
     */
    public void initWithJson(String data) {

        // JSON keys differ from field names: "id" goes to userId, "phoneNumber" to userAccount,
        // and "unionID" (capital ID) to unionId. Missing string keys become empty strings, and a
        // missing hasMember becomes false. Invalid JSON throws at the constructor; the exception
        // is only printed, and every field keeps its previous value.
        try {
            JSONObject jsonObject = new JSONObject(data);

            setUserId(jsonObject.optString("id"));
            setUserAccount(jsonObject.optString("phoneNumber"));
            setUserName(jsonObject.optString("nickname"));
            setFullName(jsonObject.optString("fullName"));
            setUserAvatar(jsonObject.optString("headimg"));
            setPassword(jsonObject.optString("password"));
            setUserSig(jsonObject.optString("sig"));
            setToken(jsonObject.optString("token"));
            setIsAssociation(jsonObject.optString("isAssociation"));
            setHasMember(jsonObject.optBoolean("hasMember"));
            setUnionId(jsonObject.optString("unionID"));
            setNickname(jsonObject.optString("nickname"));
            setHeadimg(jsonObject.optString("headimg"));
            setSex(jsonObject.optString("sex"));
            setUserTypes(jsonObject.optString("userTypes"));
            setSupremePosition(jsonObject.optString("supremePosition"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even after a parse failure, so the logged id can be the previous value or null
        // rather than a parsed one.
        Log.i("user initWithJson result : " + getUserId());
    }

    public void insertOrUpdate() {
        // Passes this object itself to the UserDao singleton, which does the storing.
        UserDao.getInstance().insertOrUpdate(this);
    }

    public boolean isHasMember() {
        return hasMember;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHasMember(boolean hasMember) {
        this.hasMember = hasMember;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setIsAssociation(String isAssociation) {
        this.isAssociation = isAssociation;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOwnerInfos(List<Owner> ownerInfos) {
        this.ownerInfos = ownerInfos;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSupremePosition(String supremePosition) {
        this.supremePosition = supremePosition;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public void setUserTypes(String userTypes) {
        this.userTypes = userTypes;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // Creates a new Gson on every call and serializes the object's non-transient fields,
        // including those inherited from BaseModel. Any field added to this class therefore also
        // appears in the returned string.
        return new Gson().toJson(this);
    }
}
