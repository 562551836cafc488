package com.alvavo.dailypay.bean.json

//[
//{"id":2392,  "parentId":86,"areaCode":"500102","areaName":"涪陵区","isHide":false},
//]
class ResultGetAdreeName : ArrayList<ResultGetAdreeNameItem>() {
}
