package com.rennenix.tt.demo.Bean;

//交友条件选项，与注册资料选项同一结构
public class FriendsModel extends RegisterDatumModel {
}
