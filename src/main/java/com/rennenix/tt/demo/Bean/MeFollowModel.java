package com.rennenix.tt.demo.Bean;

//关注列表，与首页用户列表同一结构
public class MeFollowModel extends PressonModel {
}
