/*
 * Data holder for an image upload reply: an error message, an error code and a nested entity with
 * the image string, exposed through getters and setters only.
 */
package com.example.administrator.pethospital;

public class ImageUploadBean {

    private String err_msg;
    private String err_code;
    private Data_infoEntity data_info;

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setErr_code(String err_code) {
        this.err_code = err_code;
    }

    public void setData_info(Data_infoEntity data_info) {
        this.data_info = data_info;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public String getErr_code() {
        return err_code;
    }

    public Data_infoEntity getData_info() {
        return data_info;
    }

    /**
     * Inner (non-static) class, so each instance belongs to an enclosing ImageUploadBean.
     */
    public class Data_infoEntity {

        private String img;

        public void setImg(String img) {
            this.img = img;
        }

        public String getImg() {
            return img;
        }
    }
}
