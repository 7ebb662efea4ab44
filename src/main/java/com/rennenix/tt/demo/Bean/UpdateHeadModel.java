package com.rennenix.tt.demo.Bean;

//上传头像的返回，与完善资料的返回同一结构
public class UpdateHeadModel extends RegisterPerfectModel {
}
