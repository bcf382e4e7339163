package com.elriren.client.bean;

import java.io.Serializable;

public class SimParam implements Serializable {
    public boolean exploreauto;
    public byte modle; // 0渔探 1声纳
    public byte mdeep; // 中间线深度 1米
    public byte ldeep; // 线深度 0.1米
    public byte bgcolor; // 背景颜色 0,1
    public byte unit; // 深度单位	 0米 1英尺 2英寻
    public byte sonarColor; // 声纳颜色0-2
    public byte speed; // 水温温度单位 0-1 摄氏度 -华氏度
    public byte frequency; // 工作频率 0-1 80KH 200KH
    public byte sensitivity; // 灵敏度 0-2 低 中 高
    public byte clutter; // 杂波0-3 关 低 中 高
    public byte fishtype; // 鱼的类型0,1,2
    public byte warndeep; // 预警深度 0.1米
    public boolean fishIco;
}
