/*
 * Abstract holder pairing the permission names to request with a callback that receives whether
 * they ended up granted. Subclasses implement only onApplyResult.
 */
package com.hyphenate.helpdesk.easeui.util;

public abstract class Permission {

    String[] permissions;

    /**
     * Permission类
     * @param permission 需要去获取的权限，是个string数组
     * */
    public Permission(String[] permission){
        permissions = permission;
    }

    public String[] getPermission(){
        return permissions;
    }

    /**
     * @param result 是对用户赋予权限的结果进行回调的,true 表示赋予了，false表示拒绝了
     */
    public abstract void onApplyResult(boolean result);
}
