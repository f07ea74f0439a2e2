package com.torvatec.xiaoshihuoban.bean;

/**
 * An AE subtitle style: how many colours it uses, up to four colours (#RRGGBB or #AARRGGBB)
 * and, in font_size despite the name, the path or URL of its font file.
 */
public class AeStyleBean {

    private int number;
    private String color1;
    private String color2;
    private String color3;
    private String color4;
    private String font_size;

    public AeStyleBean() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public String getColor2() {
        return color2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public String getColor3() {
        return color3;
    }

    public void setColor3(String color3) {
        this.color3 = color3;
    }

    public String getColor4() {
        return color4;
    }

    public void setColor4(String color4) {
        this.color4 = color4;
    }

    public String getFont_size() {
        return font_size;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }
}
